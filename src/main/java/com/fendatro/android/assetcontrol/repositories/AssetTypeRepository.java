/*
 * Reads asset types through the inherited dao: a name-sorted list, a lookup by exact name, and the
 * next free id. Errors are printed and returned as null or 0.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.entities.AssetType;

import java.sql.SQLException;
import java.util.List;

public class AssetTypeRepository extends GenericRepository<AssetType> {
    public AssetTypeRepository(Context context) {
        super(context, AssetType.class);
    }

    public List<AssetType> getAllSorted() {
        try {
            return dao.queryBuilder()
                    .orderBy("name", true)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first type whose name matches exactly, or null when none does.
     */
    public AssetType findByName(String name) {
        try {
            return dao.queryBuilder()
                    .where().eq("name", name).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty table gives 1 and a max id of 9 gives 10, while a query error gives 0.
     */
    public long getNextAssetTypeId() {
        long id = 0;

        try {
            AssetType assetType = dao.queryBuilder().orderBy("id", false).queryForFirst();
            if (assetType == null)
                id = 1;
            else
                id = assetType.getId() + 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }
}
