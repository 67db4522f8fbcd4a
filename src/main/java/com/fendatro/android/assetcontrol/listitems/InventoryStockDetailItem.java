package com.fendatro.android.assetcontrol.listitems;

/**
 * List row of a stock inventory: the quantity counted for one category or asset type, with its
 * bounds (0 and 0 when the inventory has no stock control).
 */
public class InventoryStockDetailItem {

    /**
     * The category or asset type id; 0 for the row of unidentified items.
     */
    private long id;
    private String description;
    private int qty;
    private int min;
    private int max;

    public InventoryStockDetailItem(long id, String description, int qty, int min, int max) {
        this.id = id;
        this.description = description;
        this.qty = qty;
        this.min = min;
        this.max = max;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getQty() {
        return qty;
    }

    public int getMin() {
        return min;
    }
}
