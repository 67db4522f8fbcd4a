/*
 * Holder that pairs a shipping package code and description with an expected quantity and a read
 * quantity.
 */
package com.fendatro.android.assetcontrol.listitems;

/**
 * An amount of items that correspond to a shipping package received
 */
public class ShippingDetailItem {

    private String description;
    /**
     * The quantities are set only in the constructor and have no setters, so after construction
     * only the description and package code can change.
     */
    private int qty;
    private int readQty;
    private String packageCode;

    public ShippingDetailItem(String description, int qty, int readQty, String packageCode) {
        this.description = description;
        this.qty = qty;
        this.readQty = readQty;
        this.packageCode = packageCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQty() {
        return qty;
    }

    public int getReadQty() {
        return readQty;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }
}
