/*
 * ORMLite row of one key/value pair tied to an asset through assetId. It is built either from four
 * plain values or from a server JSON object with the keys Id, AssetId, Key and Value. After
 * construction only the id can be changed; the other fields are read-only.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite table of extra key/value data per asset. The key "TipoDeAlerta" holds the certificate.
 */
@DatabaseTable(tableName = AssetMeta.TABLE_NAME)
public class AssetMeta {

    public static final String TABLE_NAME = "AssetMeta";

    public static final String COL_ID = "id";
    public static final String COL_ASSET_ID = "asset_id";
    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";

    /**
     * The id comes from the server, or from max(id) + 1 in the standalone import.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    /**
     * Indexed, so queries that filter on asset_id can use the index instead of scanning the whole
     * table.
     */
    @DatabaseField(columnName = COL_ASSET_ID, index = true)
    private long assetId;

    @DatabaseField(columnName = COL_KEY)
    private String key;

    @DatabaseField(columnName = COL_VALUE)
    private String value;

    public AssetMeta() {
    }

    /**
     * Takes the id as given; nothing here checks it against rows already stored.
     */
    public AssetMeta(long id, long assetId, String key, String value) {
        this.id = id;
        this.assetId = assetId;
        this.key = key;
        this.value = value;
    }

    /**
     * Every key is required: getLong and getString throw JSONException when a key is missing, and
     * getString turns a non-string value into its text.
     */
    public AssetMeta(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("Id");
        this.assetId = jsonObject.getLong("AssetId");
        this.key = jsonObject.getString("Key");
        this.value = jsonObject.getString("Value");
    }

    public long getId() {
        return id;
    }

    /**
     * The id is a plain id column, not a generated one, so whatever is set here is the key the row
     * is stored under.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getAssetId() {
        return assetId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
