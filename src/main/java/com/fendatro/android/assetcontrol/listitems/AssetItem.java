package com.fendatro.android.assetcontrol.listitems;

/**
 * List row for an asset, with display names in place of ids. The repository turns null columns
 * into "", and fields the short constructor does not take stay "", so no getter returns null.
 */
public class AssetItem {

    private long assetId;
    private String epc1;
    private String epc2 = "";
    private String code;
    private String description;
    private String remarks = "";
    private String type;
    private String state;
    private String responsible = "";
    private String location;
    private String category;
    private String condition = "";
    private String costCenter = "";
    private boolean createdInInventory;

    /**
     * Consult row. Note the order: state comes before type here, unlike the full constructor.
     */
    public AssetItem(long assetId, String epc1, String code, String description, String state,
                     String type, String location, String category) {
        this.assetId = assetId;
        this.epc1 = epc1;
        this.code = code;
        this.description = description;
        this.state = state;
        this.type = type;
        this.location = location;
        this.category = category;
    }

    /**
     * Detail row. Note the order: type comes before state here, unlike the consult constructor.
     */
    public AssetItem(long assetId, String epc1, String epc2, String code, String description,
                     String remarks, String type, String state, String responsible, String location,
                     String category, String condition, String costCenter, boolean createdInInventory) {
        this.assetId = assetId;
        this.epc1 = epc1;
        this.epc2 = epc2;
        this.code = code;
        this.description = description;
        this.remarks = remarks;
        this.type = type;
        this.state = state;
        this.responsible = responsible;
        this.location = location;
        this.category = category;
        this.condition = condition;
        this.costCenter = costCenter;
        this.createdInInventory = createdInInventory;
    }

    public long getAssetId() {
        return assetId;
    }

    public String getEpc1() {
        return epc1;
    }

    public String getEpc2() {
        return epc2;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getResponsible() {
        return responsible;
    }

    public String getLocation() {
        return location;
    }

    public String getCategory() {
        return category;
    }

    public String getCondition() {
        return condition;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public boolean isCreatedInInventory() {
        return createdInInventory;
    }
}
