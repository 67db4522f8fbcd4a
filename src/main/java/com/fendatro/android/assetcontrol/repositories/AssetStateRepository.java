/*
 * Reads asset states through the dao inherited from GenericRepository and adds one sorted query to
 * it.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.entities.AssetState;

import java.sql.SQLException;
import java.util.List;

public class AssetStateRepository extends GenericRepository<AssetState> {
    public AssetStateRepository(Context context) {
        super(context, AssetState.class);
    }

    /**
     * Ordered by name ascending; null on a database error.
     */
    public List<AssetState> getAllSorted() {
        try {
            return dao.queryBuilder()
                    .orderBy("name", true)
                    .query();

        } catch (SQLException e) {
            // The exception is printed and swallowed, so callers must check for null instead of
            // catching it.
            e.printStackTrace();
            return null;
        }
    }
}
