/*
 * ORMLite lookup row of a brand: an id and a name parsed from a server JSON object with the keys
 * Id and Name. It meets ParameterEntity through getName and setName, and toString returns the name
 * so spinners can show it.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendatro.android.assetcontrol.interfaces.ParameterEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite table of brands.
 */
@DatabaseTable(tableName = Brand.TABLE_NAME)
public class Brand implements ParameterEntity {

    public static final String TABLE_NAME = "Brand";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";

    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    public Brand() {
    }

    /**
     * Both keys are required; a missing one throws JSONException.
     */
    public Brand(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("Id");
        this.name = jsonObject.getString("Name");
    }

    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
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
