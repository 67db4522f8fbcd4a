/*
 * Reads conditions through the inherited dao, filtered by the asset type they belong to.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.entities.Condition;

import java.sql.SQLException;
import java.util.List;

public class ConditionRepository extends GenericRepository<Condition> {
    public ConditionRepository(Context context) {
        super(context, Condition.class);
    }

    /**
     * Returns every condition whose asset_type_id equals the argument, an empty list when none
     * match, or null when the query fails.
     */
    public List<Condition> findByAssetTypeId(long assetTypeId) {
        try {
            return dao.queryBuilder()
                    .where().eq("asset_type_id", assetTypeId).query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
