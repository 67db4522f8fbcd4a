/*
 * Maps an inventory session to the ORMLite table "Inventory". The JSON constructor fills identity,
 * name and the related ids from the server payload and fixes the state and flags to starting
 * values, while inventoryUserId, inventoryDate and signatureFileName are filled later through
 * setters. The COL_ constants name the columns for the annotations and for queries alike.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Inventory.TABLE_NAME)
public class Inventory {

    public static final String TABLE_NAME = "Inventory";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_INVENTORY_STATE_ID = "inventory_state_id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_LOCATION_ID = "location_id";
    public static final String COL_CATEGORY_ID = "category_id";
    public static final String COL_COST_CENTER_ID = "cost_center_id";
    public static final String COL_RESPONSIBLE_ID = "responsible_id";
    public static final String COL_INVENTORY_USER_ID = "inventory_user_id";
    public static final String COL_INVENTORY_DATE = "inventory_date";
    public static final String COL_PLANNED = "planned";
    public static final String COL_STOCK_CONTROL = "stock_control";
    public static final String COL_SIGNATURE_FILE_NAME = "signature_file_name";

    /**
     * Supplied rather than generated, so the server Id is the primary key and a second inventory
     * with the same Id refers to the same row.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    /**
     * The long ids from here through inventoryStateId are stored as plain numbers without
     * foreign-field mapping, so reading an inventory never loads the related rows.
     */
    @DatabaseField(columnName = COL_USER_ID)
    private long userId;

    @DatabaseField(columnName = COL_LOCATION_ID)
    private long locationId;

    @DatabaseField(columnName = COL_CATEGORY_ID)
    private long categoryId;

    @DatabaseField(columnName = COL_COST_CENTER_ID)
    private long costCenterId;

    @DatabaseField(columnName = COL_RESPONSIBLE_ID)
    private long responsibleId;

    @DatabaseField(columnName = COL_INVENTORY_USER_ID)
    private long inventoryUserId;

    @DatabaseField(columnName = COL_INVENTORY_STATE_ID)
    private long inventoryStateId;

    /**
     * No dataType is given, so ORMLite's default mapping for java.util.Date applies here, unlike
     * InventoryDetail and Shipping, which choose string and long storage explicitly.
     */
    @DatabaseField(columnName = COL_INVENTORY_DATE)
    private Date inventoryDate;

    @DatabaseField(columnName = COL_PLANNED)
    private boolean planned;

    @DatabaseField(columnName = COL_STOCK_CONTROL)
    private boolean stockControl;

    @DatabaseField(columnName = COL_SIGNATURE_FILE_NAME)
    private String signatureFileName;

    /**
     * Required by ORMLite to build instances when reading rows.
     */
    public Inventory() {
    }

    /**
     * Keys are read with getLong and getString, which throw JSONException on a missing or
     * unconvertible key, so an incomplete payload yields no object at all.
     */
    public Inventory(JSONObject jsonObject) throws JSONException {

        this.id = jsonObject.getLong("Id");
        this.name = jsonObject.getString("Name");
        this.userId = jsonObject.getLong("UserId");
        this.locationId = jsonObject.getLong("LocationId");
        this.categoryId = jsonObject.getLong("CategoryId");
        this.costCenterId = jsonObject.getLong("CostCenterId");
        this.responsibleId = jsonObject.getLong("ResponsibleId");
        // These three values come from the code, not the payload: every inventory built from JSON
        // starts with state id 1, planned set and stock control off, whatever the server holds for
        // them.
        this.inventoryStateId = 1L;
        this.planned = true;
        this.stockControl = false;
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

    public long getInventoryStateId() {
        return inventoryStateId;
    }

    public void setInventoryStateId(long inventoryStateId) {
        this.inventoryStateId = inventoryStateId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCostCenterId() {
        return costCenterId;
    }

    public void setCostCenterId(long costCenterId) {
        this.costCenterId = costCenterId;
    }

    public long getResponsibleId() {
        return responsibleId;
    }

    public void setResponsibleId(long responsibleId) {
        this.responsibleId = responsibleId;
    }

    public long getInventoryUserId() {
        return inventoryUserId;
    }

    public void setInventoryUserId(long inventoryUserId) {
        this.inventoryUserId = inventoryUserId;
    }

    public Date getInventoryDate() {
        return inventoryDate;
    }

    public void setInventoryDate(Date inventoryDate) {
        this.inventoryDate = inventoryDate;
    }

    public boolean isPlanned() {
        return planned;
    }

    public void setPlanned(boolean planned) {
        this.planned = planned;
    }

    public boolean isStockControl() {
        return stockControl;
    }

    public void setStockControl(boolean stockControl) {
        this.stockControl = stockControl;
    }

    public String getSignatureFileName() {
        return signatureFileName;
    }

    public void setSignatureFileName(String signatureFileName) {
        this.signatureFileName = signatureFileName;
    }
}
