package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendatro.android.assetcontrol.interfaces.ParameterEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parameter entity listed per asset type.
 */
@DatabaseTable(tableName = Condition.TABLE_NAME)
public class Condition implements ParameterEntity {

    public static final String TABLE_NAME = "Condition";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_ASSET_TYPE_ID = "asset_type_id";

    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    /**
     * Links this condition to an asset type, so conditions can be filtered by type.
     */
    @DatabaseField(columnName = COL_ASSET_TYPE_ID)
    private long assetTypeId;

    public Condition() {
    }

    public Condition(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("Id");
        this.name = jsonObject.getString("Name");
        this.assetTypeId = jsonObject.getLong("AssetTypeId");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public long getAssetTypeId() {
        return assetTypeId;
    }

    public void setAssetTypeId(long assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    /**
     * Returns the name, so a list of these objects shows names. This returns null if no name is
     * set.
     */
    @Override
    public String toString() {
        return name;
    }
}
