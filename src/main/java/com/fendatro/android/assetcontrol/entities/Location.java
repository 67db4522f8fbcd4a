package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendatro.android.assetcontrol.interfaces.HierarchyEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite table of locations, up to three levels deep. Level-one rows have parent id 0.
 */
@DatabaseTable(tableName = Location.TABLE_NAME)
public class Location implements HierarchyEntity {

    public static final String TABLE_NAME = "Location";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_FULL_NAME = "full_name";
    public static final String COL_LEVEL = "level";
    public static final String COL_PARENT_ID = "parent_id";
    public static final String COL_VALID = "valid";
    public static final String COL_EPC = "epc";
    public static final String COL_CHILDREN_COUNT = "children_count";
    public static final String COL_CAN_SEND = "can_send";
    public static final String COL_CAN_RECEIVE = "can_receive";

    /**
     * Id of the laundry location, which the shipping and statistics filters single out.
     */
    private static final long LAUNDRY_ID = 1;

    /**
     * The id comes from the server, or from max(id) + 1 in the standalone import; it is not
     * generated.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    @DatabaseField(columnName = COL_FULL_NAME)
    private String fullname;

    @DatabaseField(columnName = COL_LEVEL)
    private int level;

    @DatabaseField(columnName = COL_PARENT_ID)
    private long parentId;

    @DatabaseField(columnName = COL_VALID)
    private boolean valid;

    @DatabaseField(columnName = COL_EPC, index = true)
    private String epc;

    /**
     * Only the standalone import recomputes this column; server data brings it in the payload.
     */
    @DatabaseField(columnName = COL_CHILDREN_COUNT)
    private int childrenCount;

    @DatabaseField(columnName = COL_CAN_SEND)
    private boolean canSend;

    @DatabaseField(columnName = COL_CAN_RECEIVE)
    private boolean canReceive;

    public Location() {
    }

    /**
     * Every key is required, as in the other server entities.
     */
    public Location(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("Id");
        this.name = jsonObject.getString("Name");
        this.fullname = jsonObject.getString("FullName");
        this.level = jsonObject.getInt("Level");
        this.parentId = jsonObject.getLong("ParentId");
        this.valid = jsonObject.getBoolean("Valid");
        this.epc = jsonObject.getString("Epc");
        this.childrenCount = jsonObject.getInt("ChildrenCount");
        this.canSend = jsonObject.getBoolean("CanSend");
        this.canReceive = jsonObject.getBoolean("CanReceive");
    }

    public static long GetLaundryId() {
        return LAUNDRY_ID;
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

    @Override
    public String getFullname() {
        return fullname;
    }

    @Override
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public boolean isCanSend() {
        return canSend;
    }

    public boolean isCanReceive() {
        return canReceive;
    }

    /**
     * Returns the name, so the level-by-level spinners show names; the hierarchy adapter of
     * SpinnerHelper shows the full name.
     */
    @Override
    public String toString() {
        return name;
    }
}
