/*
 * Maps one asset line of a shipping to the ORMLite table "ShippingDetail", built from a JSON item
 * plus the parent shipping id passed in by the caller. The read flag starts false on construction
 * and changes through setRead.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ShippingDetail.TABLE_NAME)
public class ShippingDetail {

    public static final String TABLE_NAME = "ShippingDetail";

    public static final String COL_ID = "id";
    public static final String COL_SHIPPING_ID = "shipping_id";
    /**
     * These two column names are camelCase unlike the snake_case names elsewhere, so queries
     * should use the constants rather than typed names.
     */
    public static final String COL_ASSET_ID = "assetId";
    public static final String COL_PACKAGE_CODE = "packageCode";
    public static final String COL_READ = "read";

    @DatabaseField(columnName = COL_ID, generatedId = true)
    private long id;
    @DatabaseField(columnName = COL_SHIPPING_ID)
    private long shippingId;
    @DatabaseField(columnName = COL_ASSET_ID)
    private long assetId;
    @DatabaseField(columnName = COL_PACKAGE_CODE)
    private String packageCode;
    @DatabaseField(columnName = COL_READ)
    private boolean read;

    public ShippingDetail() {
    }

    /**
     * shippingId is taken from the caller, not the JSON; the Id and AssetId reads throw
     * JSONException when their keys are missing.
     */
    public ShippingDetail(JSONObject jsonObject, long shippingId) throws JSONException {
        this.id = jsonObject.getLong("Id");
        this.shippingId = shippingId;
        this.assetId = jsonObject.getLong("AssetId");
        // isNull is true both for an absent key and for a JSON null, so either case stores Java
        // null instead of throwing, unlike the strict reads around it.
        this.packageCode = jsonObject.isNull("Package") ? null : jsonObject.getString("Package");
        this.read = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getShippingId() {
        return shippingId;
    }

    public void setShippingId(long shippingId) {
        this.shippingId = shippingId;
    }

    public long getAssetId() {
        return assetId;
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }
}
