/*
 * Immutable per-category totals of sent and received items, plus their difference, read from a
 * JSON object.
 */
package com.fendatro.android.assetcontrol.listitems;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An amount of items that correspond to a group of shipping package categories
 */
public class StatisticsItem {

    private String CategoryDescription;
    private int TotalSent;
    private int TotalReceived;
    private int Difference;

    public StatisticsItem(JSONObject item) throws JSONException {
        // Each key must be present with a compatible type, or getString or getInt throws
        // JSONException; Difference is taken as supplied, not computed from the two totals.
        this.CategoryDescription = item.getString("CategoryDescription");
        this.TotalSent = item.getInt("TotalSent");
        this.TotalReceived = item.getInt("TotalReceived");
        this.Difference = item.getInt("Difference");
    }

    public String getCategoryDescription() {
        return CategoryDescription;
    }

    public int getTotalSent() {
        return TotalSent;
    }

    public int getTotalReceived() {
        return TotalReceived;
    }

    public int getDifference() {
        return Difference;
    }
}
