/*
 * Reads and writes key/value metadata rows tied to assets through the inherited ORMLite dao.
 * Lookups by asset filter on asset_id. getInventoryDetailItems fills each inventory item's
 * certificate from the meta row keyed TipoDeAlerta, using getCertificateByAssetId. Query errors
 * are printed and turned into null, 0 or a no-op instead of being thrown.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.listitems.InventoryDetailItem;

import java.sql.SQLException;
import java.util.List;

public class AssetMetaRepository extends GenericRepository<AssetMeta> {
    public AssetMetaRepository(Context context) {
        super(context, AssetMeta.class);
    }

    public List<AssetMeta> getByAssetId(long assetId) {
        try {
            return dao.queryBuilder()
                    .where().eq("asset_id", assetId).query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The next id is one past the highest stored id: an empty table gives 1 and a max id of 7
     * gives 8, while a query error returns 0.
     */
    public long getNextAssetMetaId() {
        long id = 0;

        try {
            AssetMeta assetMeta = dao.queryBuilder().orderBy("id", false).queryForFirst();
            if (assetMeta == null)
                id = 1;
            else
                id = assetMeta.getId() + 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    public void deleteByAssetId(long asset_id) {
        try {
            DeleteBuilder<AssetMeta, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("asset_id", asset_id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the given items in place and returns the same list; one query runs per item.
     */
    public List<InventoryDetailItem> getInventoryDetailItems(List<InventoryDetailItem> inventoryDetailItems) {
        for (InventoryDetailItem inventoryDetailItem : inventoryDetailItems) {
            inventoryDetailItem.setCertificate(getCertificateByAssetId(inventoryDetailItem.getAssetId()));
        }
        return inventoryDetailItems;
    }

    public String getCertificateByAssetId(long assetId) {
        try {
            List<AssetMeta> assetMetaList = dao.queryBuilder()
                    .where()
                    .eq("asset_id", assetId)
                    .and()
                    .eq("key", "TipoDeAlerta")
                    .query();
            // An asset without that key yields an empty string, while a query error yields null,
            // so callers can tell the two apart.
            if (assetMetaList.isEmpty())
                return "";

            return assetMetaList.get(0).getValue();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
