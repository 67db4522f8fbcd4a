/*
 * Carries one inventory as a list row. The constructor takes the id and six display strings, and
 * each getter returns its value as passed, so any formatting or null handling is left to the code
 * that builds or shows the row.
 */
package com.fendatro.android.assetcontrol.listitems;

/**
 * List row for an inventory, with display names in place of ids.
 */
public class InventoryItem {

    private long inventoryId;
    private String name;
    private String state;
    private String location;
    private String category;
    private String costCenter;
    private String responsible;

    /**
     * Arguments follow the field order. All six strings share one type, so a swapped pair compiles
     * and comes back from the wrong getter.
     */
    public InventoryItem(long inventoryId, String name, String state, String location,
                         String category, String costCenter, String responsible) {
        this.inventoryId = inventoryId;
        this.name = name;
        this.state = state;
        this.location = location;
        this.category = category;
        this.costCenter = costCenter;
        this.responsible = responsible;
    }

    public long getInventoryId() {
        return inventoryId;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getLocation() {
        return location;
    }

    public String getCategory() {
        return category;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public String getResponsible() {
        return responsible;
    }
}
