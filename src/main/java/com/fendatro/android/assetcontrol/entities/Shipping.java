/*
 * Maps a shipment between two locations to the ORMLite table "Shipping". The JSON constructor
 * takes id, name, both location ids and the received date from the payload, stamps createdDate
 * from the device clock, and leaves isSyncing false until setSyncing changes it.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Shipping.TABLE_NAME)
public class Shipping {

    public static final String TABLE_NAME = "Shipping";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_CREATED_DATE = "created_date";
    public static final String COL_ORIGIN_LOCATION_ID = "origin_location_id";
    public static final String COL_DESTINATION_LOCATION_ID = "destination_location_id";
    public static final String COL_RECEIVED_DATE = "received_date";
    public static final String COL_IS_SYNCING = "is_syncing";

    /**
     * Supplied rather than generated, so the server Id is the primary key.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private long id;
    @DatabaseField(columnName = COL_NAME)
    private String name;
    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column, so ordering and range
     * queries on this column compare numbers.
     */
    @DatabaseField(columnName = COL_CREATED_DATE, dataType = DataType.DATE_LONG)
    private Date createdDate;
    @DatabaseField(columnName = COL_ORIGIN_LOCATION_ID)
    private long originLocationId;
    @DatabaseField(columnName = COL_DESTINATION_LOCATION_ID)
    private long destinationLocationId;
    /**
     * Kept as the raw string from the payload and never parsed, so whatever format the server
     * sends is stored unchanged and any comparison on it is a text comparison.
     */
    @DatabaseField(columnName = COL_RECEIVED_DATE)
    private String receivedDate;
    @DatabaseField(columnName = COL_IS_SYNCING)
    private boolean isSyncing;

    public Shipping() {
    }

    public Shipping(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("Id");
        this.name = jsonObject.getString("Name");
        // Creation time comes from this device at construction, not from the JSON, so building the
        // same shipping again from the same payload later gives a later createdDate.
        this.createdDate = Calendar.getInstance().getTime();
        this.originLocationId = jsonObject.getLong("OriginLocationId");
        this.destinationLocationId = jsonObject.getLong("DestinationLocationId");
        // Read with getString, so a payload without a "Date" key throws JSONException.
        this.receivedDate = jsonObject.getString("Date");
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

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public long getOriginLocationId() {
        return originLocationId;
    }

    public void setOriginLocationId(long originLocationId) {
        this.originLocationId = originLocationId;
    }

    public long getDestinationLocationId() {
        return destinationLocationId;
    }

    public void setDestinationLocationId(long destinationLocationId) {
        this.destinationLocationId = destinationLocationId;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    public void setSyncing(boolean syncing) {
        isSyncing = syncing;
    }
}
