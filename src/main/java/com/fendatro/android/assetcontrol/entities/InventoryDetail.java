/*
 * Maps one line of an inventory to the ORMLite table "InventoryDetail", linking an inventory id,
 * an asset id and a location id with a state id, a timestamp and remarks. Rows are built in code
 * through the full constructor or by ORMLite through the empty one, never from JSON, and the
 * database supplies the key on insert.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = InventoryDetail.TABLE_NAME)
public class InventoryDetail {

    public static final String TABLE_NAME = "InventoryDetail";

    public static final String COL_ID = "id";
    public static final String COL_INVENTORY_ID = "inventory_id";
    public static final String COL_ASSET_ID = "asset_id";
    public static final String COL_LOCATION_ID = "location_id";
    public static final String COL_INVENTORY_DETAIL_STATE_ID = "inventory_detail_state_id";
    public static final String COL_DATE = "date";
    public static final String COL_REMARKS = "remarks";

    /**
     * generatedId = true lets the database assign the key on insert, and ORMLite writes it back
     * into this field, so a detail made with the no-argument constructor has id 0 until it is
     * saved.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private long id;

    @DatabaseField(columnName = COL_INVENTORY_ID)
    private long inventoryId;

    @DatabaseField(columnName = COL_ASSET_ID)
    private long assetId;

    @DatabaseField(columnName = COL_LOCATION_ID)
    private long locationId;

    @DatabaseField(columnName = COL_INVENTORY_DETAIL_STATE_ID)
    private long inventoryDetailStateId;

    /**
     * DATE_STRING stores the date as text in this pattern, so precision is whole seconds: a Date
     * at 10:15:30.750 is saved as 10:15:30 and reads back 750 ms earlier. The fixed-width pattern
     * also keeps text order equal to time order in queries.
     */
    @DatabaseField(columnName = COL_DATE, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date date;

    @DatabaseField(columnName = COL_REMARKS)
    private String remarks;

    public InventoryDetail() {
    }

    public InventoryDetail(long id, long inventoryId, long assetId, long locationId, long inventoryDetailStateId, Date date, String remarks) {
        this.id = id;
        this.inventoryId = inventoryId;
        this.assetId = assetId;
        this.locationId = locationId;
        this.inventoryDetailStateId = inventoryDetailStateId;
        this.date = date;
        this.remarks = remarks;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(long inventoryId) {
        this.inventoryId = inventoryId;
    }

    public long getAssetId() {
        return assetId;
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getInventoryDetailStateId() {
        return inventoryDetailStateId;
    }

    public void setInventoryDetailStateId(long inventoryDetailStateId) {
        this.inventoryDetailStateId = inventoryDetailStateId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
