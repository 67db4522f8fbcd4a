/*
 * ORMLite lookup row pairing an inventory state id with its name. It is built only through the
 * two-value constructor, and neither field can be changed after construction.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Lookup table of inventory states, seeded locally: 1 pending, 2 in process, 3 finished.
 */
@DatabaseTable(tableName = InventoryState.TABLE_NAME)
public class InventoryState {

    public static final String TABLE_NAME = "InventoryState";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";

    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    public InventoryState() {
    }

    /**
     * Takes both values as given; unlike the server-fed tables, there is no JSON constructor.
     */
    public InventoryState(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
