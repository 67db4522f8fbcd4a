/*
 * Maps the lookup table "InventoryDetailState" of id and name pairs, and the VALUE_ constants give
 * the ids 1 through 7 as named ints for code that checks a detail's state.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = InventoryDetailState.TABLE_NAME)
public class InventoryDetailState {

    public static final String TABLE_NAME = "InventoryDetailState";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";

    /**
     * These are ints while id is a long, so comparing one with getId() widens the int; a constant
     * matches a row only if that row was stored with the same number.
     */
    public static final int VALUE_PENDING = 1;
    public static final int VALUE_WELL_LOCATED = 2;
    public static final int VALUE_WRONG_LOCATED = 3;
    public static final int VALUE_NEW = 4;
    public static final int VALUE_PENDING_WITH_ERROR = 5;
    public static final int VALUE_LOST = 6;
    public static final int VALUE_IGNORED = 7;

    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    public InventoryDetailState() {
    }

    public InventoryDetailState(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
