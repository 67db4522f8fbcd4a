/*
 * Maps one asset to the ORMLite table "Asset" and builds it either empty, for ORMLite to fill when
 * reading rows, or from a server JSON object whose capitalized keys match the fields one to one.
 * The COL_ constants name the columns for both the annotations and any query builder, so a column
 * name lives in one place. The two boolean flags are local state that the JSON payload never
 * supplies; they change only through their setters after construction.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Asset.TABLE_NAME)
public class Asset implements Serializable {

    public static final String TABLE_NAME = "Asset";

    public static final String COL_ID = "id";
    public static final String COL_EPC_1 = "epc1";
    public static final String COL_EPC_2 = "epc2";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_CODE = "code";
    public static final String COL_REMARKS = "remarks";
    public static final String COL_ASSET_STATE_ID = "asset_state_id";
    public static final String COL_ASSET_TYPE_ID = "asset_type_id";
    public static final String COL_RESPONSIBLE_ID = "responsible_id";
    public static final String COL_LOCATION_ID = "location_id";
    public static final String COL_CATEGORY_ID = "category_id";
    public static final String COL_BRAND_ID = "brand_id";
    public static final String COL_CONDITION_ID = "condition_id";
    public static final String COL_COST_CENTER_ID = "cost_center_id";
    public static final String COL_PENDING_SYNCHRONIZATION = "pending_synchronization";
    public static final String COL_CREATED_IN_INVENTORY = "created_in_inventory";

    /**
     * id = true makes the caller-supplied value the primary key instead of a database-generated
     * one, so the Id taken from JSON is the key and two assets with the same Id refer to the same
     * row.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    /**
     * Indexed so that lookups by the first EPC value avoid a full table scan; epc2 and code carry
     * the same index for the same reason.
     */
    @DatabaseField(columnName = COL_EPC_1, index = true)
    private String epc1;

    @DatabaseField(columnName = COL_EPC_2, index = true)
    private String epc2;

    @DatabaseField(columnName = COL_DESCRIPTION)
    private String description;

    @DatabaseField(columnName = COL_CODE, index = true)
    private String code;

    @DatabaseField(columnName = COL_REMARKS)
    private String remarks;

    /**
     * The long fields from here on hold ids of related records as plain numbers with no
     * foreign-field mapping, so loading an asset never loads those records and an id that was
     * never set stays 0.
     */
    @DatabaseField(columnName = COL_ASSET_STATE_ID)
    private long assetStateId;

    @DatabaseField(columnName = COL_ASSET_TYPE_ID)
    private long assetTypeId;

    @DatabaseField(columnName = COL_RESPONSIBLE_ID)
    private long responsibleId;

    @DatabaseField(columnName = COL_LOCATION_ID)
    private long locationId;

    @DatabaseField(columnName = COL_CATEGORY_ID)
    private long categoryId;

    @DatabaseField(columnName = COL_BRAND_ID)
    private long brandId;

    @DatabaseField(columnName = COL_CONDITION_ID)
    private long conditionId;

    @DatabaseField(columnName = COL_COST_CENTER_ID)
    private long costCenterId;

    @DatabaseField(columnName = COL_PENDING_SYNCHRONIZATION)
    private boolean pendingSynchronization;

    @DatabaseField(columnName = COL_CREATED_IN_INVENTORY)
    private boolean createdInInventory;

    /**
     * ORMLite needs this no-argument constructor to create instances when it maps query results;
     * removing it breaks every read of this table.
     */
    public Asset() {
    }

    /**
     * Each getLong or getString throws JSONException when its key is absent or its value cannot be
     * converted, so one missing key aborts the whole asset rather than leaving a field unset; key
     * names are case-sensitive and must match the payload exactly.
     */
    public Asset(JSONObject jsonObject) throws JSONException {

        this.id = jsonObject.getLong("Id");
        this.epc1 = jsonObject.getString("Epc1");
        this.epc2 = jsonObject.getString("Epc2");
        this.description = jsonObject.getString("Description");
        this.code = jsonObject.getString("Code");
        this.remarks = jsonObject.getString("Remarks");
        this.assetStateId = jsonObject.getLong("AssetStateId");
        this.assetTypeId = jsonObject.getLong("AssetTypeId");
        this.responsibleId = jsonObject.getLong("ResponsibleId");
        this.locationId = jsonObject.getLong("LocationId");
        this.categoryId = jsonObject.getLong("CategoryId");
        this.brandId = jsonObject.getLong("BrandId");
        this.conditionId = jsonObject.getLong("ConditionId");
        this.costCenterId = jsonObject.getLong("CostCenterId");

        // Cleared explicitly so a freshly downloaded asset is not marked as awaiting
        // synchronization; createdInInventory is not read from JSON and keeps its default false.
        this.pendingSynchronization = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEpc1() {
        return epc1;
    }

    public void setEpc1(String epc1) {
        this.epc1 = epc1;
    }

    public String getEpc2() {
        return epc2;
    }

    public void setEpc2(String epc2) {
        this.epc2 = epc2;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getAssetStateId() {
        return assetStateId;
    }

    public void setAssetStateId(long assetStateId) {
        this.assetStateId = assetStateId;
    }

    public long getAssetTypeId() {
        return assetTypeId;
    }

    public void setAssetTypeId(long assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    public long getResponsibleId() {
        return responsibleId;
    }

    public void setResponsibleId(long responsibleId) {
        this.responsibleId = responsibleId;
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

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public long getConditionId() {
        return conditionId;
    }

    public void setConditionId(long conditionId) {
        this.conditionId = conditionId;
    }

    public long getCostCenterId() {
        return costCenterId;
    }

    public void setCostCenterId(long costCenterId) {
        this.costCenterId = costCenterId;
    }

    public boolean isPendingSynchronization() {
        return pendingSynchronization;
    }

    public void setPendingSynchronization(boolean pendingSynchronization) {
        this.pendingSynchronization = pendingSynchronization;
    }

    public boolean isCreatedInInventory() {
        return createdInInventory;
    }

    public void setCreatedInInventory(boolean createdInInventory) {
        this.createdInInventory = createdInInventory;
    }
}
