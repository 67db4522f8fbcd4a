/*
 * Plain data holder for one export row: an EPC, a three-level location, a description and asset
 * type, a result text, and a second three-level inventory location. Every field is a string with a
 * matching getter and setter and no validation, so nulls pass through unchanged.
 */
package com.fendatro.android.assetcontrol.listitems;

public class StandAloneExport {
    /**
     * Field names are capitalized; the accessors expose them under conventional camel-case method
     * names.
     */
    private String Epc;
    private String LocationOne;
    private String LocationTwo;
    private String LocationThree;
    private String Description;
    private String AssetType;
    /**
     * Free text; nothing here restricts its values.
     */
    private String Result;
    /**
     * Set independently of the first location triple, so the two triples can hold different values
     * for the same row.
     */
    private String InventoryLocationOne;
    private String InventoryLocationTwo;
    private String InventoryLocationThree;

    public String getEpc() {
        return Epc;
    }

    public void setEpc(String epc) {
        this.Epc = epc;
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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public String getAssetType() {
        return AssetType;
    }

    public void setAssetType(String assetType) {
        this.AssetType = assetType;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        this.Result = result;
    }

    public String getInventoryLocationOne() {
        return InventoryLocationOne;
    }

    public void setInventoryLocationOne(String inventoryLocationOne) {
        this.InventoryLocationOne = inventoryLocationOne;
    }

    public String getInventoryLocationTwo() {
        return InventoryLocationTwo;
    }

    public void setInventoryLocationTwo(String inventoryLocationTwo) {
        this.InventoryLocationTwo = inventoryLocationTwo;
    }

    public String getInventoryLocationThree() {
        return InventoryLocationThree;
    }

    public void setInventoryLocationThree(String inventoryLocationThree) {
        this.InventoryLocationThree = inventoryLocationThree;
    }
}
