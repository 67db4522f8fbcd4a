/*
 * ORMLite row of a responsible person: an id, a first name and a surname, parsed from server JSON
 * keys Id, Name and Surname. It meets ParameterEntity through the name alone, while toString joins
 * surname and name for display.
 */
package com.fendatro.android.assetcontrol.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendatro.android.assetcontrol.interfaces.ParameterEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite table of responsible people.
 */
@DatabaseTable(tableName = Responsible.TABLE_NAME)
public class Responsible implements ParameterEntity {

    public static final String TABLE_NAME = "Responsible";

    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_SURNAME = "surname";

    @DatabaseField(columnName = COL_ID, id = true)
    private long id;

    @DatabaseField(columnName = COL_NAME)
    private String name;

    @DatabaseField(columnName = COL_SURNAME)
    private String surname;

    public Responsible() {
    }

    /**
     * All three keys are required, so a missing Surname throws JSONException. An empty surname
     * arrives as "", and toString then falls back to the name.
     */
    public Responsible(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("Id");
        this.name = jsonObject.getString("Name");
        this.surname = jsonObject.getString("Surname");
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
     * "surname, name", as the asset and inventory lists show a responsible. With no surname, as in
     * a spinner placeholder, only the name.
     */
    @Override
    public String toString() {
        if (surname == null || surname.isEmpty()) {
            return name;
        }
        // For example, name A and surname B give "B, A".
        return surname + ", " + name;
    }
}
