/*
 * Maps stock limits to the ORMLite table "StockConfig": each row ties a location, a field id and a
 * value to a minimum and maximum quantity, all read from one JSON object. The FIELD_ constants
 * give the two named field ids, 1 and 2, that fieldId can be compared against.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = StockConfig.TABLE_NAME)
public class StockConfig {

    public static final int FIELD_CATEGORY = 1;
    public static final int FIELD_TYPE = 2;
    public static final String TABLE_NAME = "StockConfig";
    public static final String COL_ID = "id";
    public static final String COL_LOCATION_ID = "location_id";
    public static final String COL_FIELD_ID = "field_id";
    public static final String COL_VALUE = "value";
    public static final String COL_MIN = "min_quantity";
    public static final String COL_MAX = "max_quantity";
    /**
     * Supplied rather than generated, so the server Id is the primary key.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private long id;
    @DatabaseField(columnName = COL_LOCATION_ID)
    private long locationId;
    @DatabaseField(columnName = COL_FIELD_ID)
    private int fieldId;
    @DatabaseField(columnName = COL_VALUE)
    private long value;
    @DatabaseField(columnName = COL_MIN)
    private int min;
    @DatabaseField(columnName = COL_MAX)
    private int max;

    public StockConfig() {
    }

    /**
     * getInt and getLong throw JSONException for a missing key or a non-numeric value, and getInt
     * cuts a fractional number such as 3.9 to 3 rather than rounding. Min and Max are stored as
     * given, with no check between them.
     */
    public StockConfig(JSONObject object) throws JSONException {
        this.id = object.getLong("Id");
        this.locationId = object.getLong("LocationId");
        this.fieldId = object.getInt("FieldId");
        this.value = object.getLong("Value");
        this.min = object.getInt("Min");
        this.max = object.getInt("Max");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
