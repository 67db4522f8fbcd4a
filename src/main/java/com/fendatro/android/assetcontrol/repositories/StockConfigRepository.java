/*
 * Looks up which stock field is configured for a location, falling back to
 * StockConfig.FIELD_CATEGORY when there is no row or the lookup fails.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.entities.StockConfig;

import java.sql.SQLException;

public class StockConfigRepository extends GenericRepository<StockConfig> {

    public StockConfigRepository(Context context)  {
        super(context, StockConfig.class);
    }

    public int getFieldForLocation(long locationId) {
        try {
            StockConfig stockConfig = dao.queryBuilder()
                    .where().eq("location_id", locationId)
                    .queryForFirst();
            // With no matching row queryForFirst yields null, this call throws, and the general
            // catch turns that into the default below.
            return stockConfig.getFieldId();
        } catch (SQLException e) { e.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }
        return StockConfig.FIELD_CATEGORY;
    }
}
