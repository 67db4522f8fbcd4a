/*
 * One parsed row of an import file, holding its line number, raw text, EPC, up to three location
 * names, asset description and type, extra named fields, and the id of a location created from it.
 * Each row carries a list of StandAloneError entries in which code None marks success. Once a real
 * error is added, addError drops the None entries, and isSuccess reports true only while a None
 * entry remains.
 */
package com.fendatro.android.assetcontrol.listitems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents a row-item read from a stand alone import.
 */
public class StandAloneImport {

    private String EPC;
    private String LocationOne;
    private String LocationTwo;
    private String LocationThree;
    private String AssetDescription;
    private String AssetType;
    private int LineId;
    private List<StandAloneError> Errors = new ArrayList<>();
    private Map<String, String> AdditionalFields = new HashMap<>();
    private String RawLine;
    /**
     * Null until setCreatedLocationId is called; the boxed Long lets that absence be told apart
     * from an id of 0.
     */
    private Long createdLocationId;

    /**
     * This constructor is used when there is an error from the row of the file.
     * @param lineId
     * @param error
     */
    public StandAloneImport(int lineId, StandAloneError error, String rawLine) {
        // The given error becomes the first list entry; if its code is None, isSuccess returns
        // true for this row.
        this.Errors.add(error);
        this.LineId = lineId;
        this.RawLine = rawLine;
    }

    /**
     * This constructor is used when there is no error from the row.
     * @param lineId
     * @param epc
     * @param locationOne
     * @param locationTwo
     * @param locationThree
     * @param assetDescription
     * @param assetType
     */
    public StandAloneImport(
            int lineId,
            StandAloneError error,
            String epc,
            String locationOne,
            String locationTwo,
            String locationThree,
            String assetDescription,
            String assetType,
            String rawLine) {
        this.LineId = lineId;
        // An error entry is stored here as well, and the row starts out successful only if its
        // code is None.
        this.Errors.add(error);
        this.EPC = epc;
        this.LocationOne = locationOne;
        this.LocationTwo = locationTwo;
        this.LocationThree = locationThree;
        this.AssetDescription = assetDescription;
        this.AssetType = assetType;
        this.RawLine = rawLine;
    }

    public Long getCreatedLocationId() {
        return createdLocationId;
    }

    public void setCreatedLocationId(Long createdLocationId) {
        this.createdLocationId = createdLocationId;
    }

    public String getRawLine() {
        return RawLine;
    }

    public void setRawLine(String rawLine) {
        RawLine = rawLine;
    }

    public void addError(StandAloneError error) {
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<StandAloneError> iterator = this.Errors.iterator();
        while (iterator.hasNext()) {
            StandAloneError e = iterator.next();
            // None entries are removed only when the incoming error is real: [None] plus
            // EPCDuplicated becomes [EPCDuplicated], while adding None to [SplitCharacter] gives
            // [SplitCharacter, None], which isSuccess then reports as successful.
            if (error.getError() != StandAloneError.Error.None && e.getError() == StandAloneError.Error.None)
                iterator.remove();
        }
        // Always appended, so repeated entries with the same code can accumulate.
        this.Errors.add(error);
    }

    /**
     * Indicates if all fields are ok and if it can be imported.
     * Location children count has success if it is other error.
     * @return
     */
    public boolean isSuccess() {
        // Returns true at the first None entry, whatever other errors are in the list; an empty
        // list returns false.
        for (StandAloneError e : this.Errors) {
            if (e.getError() == StandAloneError.Error.None)
                return true;
        }
        return false;
    }

    public boolean hasChildrenCountLocationError() {
        for (StandAloneError e : this.Errors) {
            if (e.getError() == StandAloneError.Error.LocationChildrenCount)
                return true;
        }
        return false;
    }

    public int getLineId() {
        return LineId;
    }

    public void setLineId(int lineId) {
        this.LineId = lineId;
    }

    public String getEPC() {
        return EPC;
    }

    public void setEPC(String EPC) {
        this.EPC = EPC;
    }

    public String getLocationOne() {
        return LocationOne;
    }

    public void setLocationOne(String locationOne) {
        this.LocationOne = locationOne;
    }

    public String getLocationTwo() {
        return LocationTwo;
    }

    public void setLocationTwo(String locationTwo) {
        this.LocationTwo = locationTwo;
    }

    public String getLocationThree() {
        return LocationThree;
    }

    public void setLocationThree(String locationThree) {
        this.LocationThree = locationThree;
    }

    public String getAssetDescription() {
        return AssetDescription;
    }

    public void setAssetDescription(String assetDescription) {
        this.AssetDescription = assetDescription;
    }

    public String getAssetType() {
        return AssetType;
    }

    public void setAssetType(String assetType) {
        this.AssetType = assetType;
    }

    public int getLocationLevel() {
        // Counts filled levels from the top, and a level counts only if every level above it is
        // non-null and non-empty; for example one, empty, three gives 1, and empty, two, three
        // gives 0.
        int level = 0;
        if (this.LocationOne != null && !this.LocationOne.isEmpty())
            level++;
        if (this.LocationTwo != null && !this.LocationTwo.isEmpty() && level == 1)
            level++;
        if (this.LocationThree != null && !this.LocationThree.isEmpty() && level == 2)
            level++;
        return level;
    }

    public List<StandAloneError> getErrors() {
        return Errors;
    }

    public Map<String, String> getAdditionalFields() {
        // Returns the live map, not a copy, so changes made by callers affect this row;
        // setAdditionalField overwrites any existing key.
        return AdditionalFields;
    }

    public void setAdditionalField(String key, String value) {
        this.AdditionalFields.put(key, value);
    }
}
