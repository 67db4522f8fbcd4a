/*
 * ORMLite row of one node in a category tree. Each row holds its parent's id, its short and full
 * names, and a child count taken from the payload. The JSON constructor reads all five keys (Id,
 * Name, FullName, ParentId and ChildrenCount). Afterwards only the name can be changed, and
 * toString shows the name.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite table of asset categories. A leaf has children_count 0.
 */
@DatabaseTable(tableName = Category.TABLE_NAME)
public class Category {

    public static final String TABLE_NAME = "Category";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_FULL_NAME = "full_name";
    public static final String COL_PARENT_ID = "parent_id";
    public static final String COL_CHILDREN_COUNT = "children_count";

    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    @DatabaseField(columnName = COL_FULL_NAME)
    private String fullname;

    /**
     * A plain long column, not a foreign reference, so ORMLite does not check that the parent row
     * exists.
     */
    @DatabaseField(columnName = COL_PARENT_ID)
    private long parentId;

    /**
     * Nothing recomputes this column locally, so it comes from the payload.
     */
    @DatabaseField(columnName = COL_CHILDREN_COUNT)
    private int childrenCount;

    public Category() {
    }

    /**
     * All five keys are required. getInt and getLong also accept numeric strings, but throw
     * JSONException on a missing key or on text that is not a number.
     */
    public Category(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("Id");
        this.name = jsonObject.getString("Name");
        this.fullname = jsonObject.getString("FullName");
        this.parentId = jsonObject.getLong("ParentId");
        this.childrenCount = jsonObject.getInt("ChildrenCount");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name, so spinners show names.
     */
    @Override
    public String toString() {
        return name;
    }
}
