/*
 * Holds the values one inventory detail row shows. The constructor fills every field except the
 * certificate, which only setCertificate assigns afterwards, and the getters return the values as
 * passed.
 */
package com.fendatro.android.assetcontrol.listitems;

/**
 * List row for one inventory detail. Its id is the detail id; the asset has its own id.
 */
public class InventoryDetailItem {

    private long id;
    private long assetId;
    private String epc1;
    private String epc2;
    private String description;
    private String type;
    /**
     * The inventory detail state id (1 to 7).
     */
    private long state;
    private boolean createdInInventory;
    /**
     * Null until setCertificate is called, because the constructor leaves it unset.
     */
    private String certificate;

    /**
     * Takes the detail id first and the asset id second. Both are long, so swapping them still
     * compiles and returns the wrong ids.
     */
    public InventoryDetailItem(long id, long assetId, String epc1, String epc2, String description,
                               String type, long state, boolean createdInInventory) {
        this.id = id;
        this.assetId = assetId;
        this.epc1 = epc1;
        this.epc2 = epc2;
        this.description = description;
        this.type = type;
        this.state = state;
        this.createdInInventory = createdInInventory;
    }

    public long getId() {
        return id;
    }

    public long getAssetId() {
        return assetId;
    }

    public String getEpc1() {
        return epc1;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public long getState() {
        return state;
    }

    public boolean isCreatedInInventory() {
        return createdInInventory;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
