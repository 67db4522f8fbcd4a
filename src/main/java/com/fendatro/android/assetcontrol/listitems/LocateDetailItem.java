/*
 * Mutable holder for one row of a locate list: an asset id, a description, a full and a shortened
 * EPC, a percentage value and a selection flag. The fields are public and also reachable through
 * getters and setters, so direct field access and the accessors read and change the same state.
 */
package com.fendatro.android.assetcontrol.listitems;

public class LocateDetailItem {

    public long assetId;
    public String description;
    public String epc;
    public String shortEpc;
    /**
     * Stored exactly as given; no range is enforced, so whatever scale the caller uses passes
     * through unchanged.
     */
    public double porcentage;
    public boolean isSelected;

    public LocateDetailItem() {
    }

    public long getAssetId() {
        return assetId;
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public double getPorcentage() {
        return porcentage;
    }

    public void setPorcentage(double porcentage) {
        this.porcentage = porcentage;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getShortEpc() {
        return shortEpc;
    }

    public void setShortEpc(String shortEpc) {
        this.shortEpc = shortEpc;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
