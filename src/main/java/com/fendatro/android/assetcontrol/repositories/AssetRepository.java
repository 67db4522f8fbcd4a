/*
 * Data access for assets on top of the inherited ORMLite dao. It covers lookups by id, category,
 * location, EPC or barcode, filtered searches for listing and for enrollment, and raw joined
 * queries that build AssetItem rows for display. Edits set pending_synchronization so
 * getAllPendingSynchronization can pick them up, and clearAssetsPendingSynchronization resets the
 * flag on every row. SQLExceptions are printed and reported as null, 0 or nothing instead of being
 * thrown.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.listitems.AssetItem;

import java.sql.SQLException;
import java.util.List;

public class AssetRepository extends GenericRepository<Asset> {
    public AssetRepository(Context context) {
        super(context, Asset.class);
    }

    public List<Asset> getAssetsByCategory(long categoryId) {
        try {
            return dao.queryBuilder()
                    .where().eq("category_id", categoryId).query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks the row up by id, changes its condition, flags it for synchronization and writes it
     * back through save.
     */
    public void changeConditionByAssetId(long assetId, long conditionId) {

        try {
            Asset asset = dao.queryBuilder()
                    .where().eq("id", assetId).queryForFirst();

            if (asset != null) {
                asset.setConditionId(conditionId);
                asset.setPendingSynchronization(true);
            }

            save(asset);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enrolling writes the read tag into epc1 only; epc2 is left as it was, and the change is
     * flagged for synchronization.
     */
    public void enrollAsset(Long id, String epc) {

        try {
            Asset asset = dao.queryBuilder()
                    .where().eq("id", id).queryForFirst();

            if (asset != null) {
                asset.setEpc1(epc);
                asset.setPendingSynchronization(true);
            }

            save(asset);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the condition change, but the row is loaded through the inherited findById
     * instead of a query builder.
     */
    public void changeRemarkByAssetId(long assetId, String remark) {
        Asset asset = findById(assetId);

        if (asset != null) {
            asset.setRemarks(remark);
            asset.setPendingSynchronization(true);
        }

        save(asset);
    }

    public List<Asset> findByLocation(long locationId) {
        try {
            return dao.queryBuilder()
                    .where().eq("location_id", locationId).query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The configured EPC header is stripped before matching. replaceFirst treats it as a regular
     * expression and removes only its first match. The stripped value is compared with both epc1
     * and epc2, and the first hit is returned. epc must not be null.
     */
    public Asset findByEpc(String epc) {
        try {
            return dao.queryBuilder()
                    .where().eq("epc1", epc.replaceFirst(Application.EPC_INFO.getEpcHeader(), ""))
                    .or().eq("epc2", epc.replaceFirst(Application.EPC_INFO.getEpcHeader(), ""))
                    .queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the highest id, or 0 both for an empty table and on error; unlike getNextAssetId, it
     * adds nothing.
     */
    public long getMaxId() {
        try {
            Asset asset = dao.queryBuilder()
                    .orderBy("id", false).queryForFirst();
            return asset != null ? asset.getId() : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Unlike findByEpc, the code is compared as given with no header removed, against the same
     * epc1 and epc2 columns.
     */
    public Asset findByBarcode(String code) {
        try {
            return dao.queryBuilder()
                    .where().eq("epc1", code)
                    .or().eq("epc2", code)
                    .queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empty strings and zero ids mean no filter; each other argument adds an AND clause, and the
     * text ones are substring LIKE matches. String arguments must not be null, since isEmpty is
     * called on them. Results are sorted by description, then code; the method returns null on
     * error.
     */
    public List<Asset> findByFilters(String epc, String code, String description, long assetTypeId,
                                     long categoryId, long assetStateId, long locationId, long responsibleId) {
        List<Asset> assetList = null;
        try {
            // The id > 0 clause gives every optional filter something to chain and() onto, and it
            // also excludes rows with id 0 or below. Example: code "A1", categoryId 3 and
            // everything else empty or 0 gives id > 0 AND code LIKE '%A1%' AND category_id = 3.
            Where<Asset, Long> whereBuilder = dao.queryBuilder().orderBy("description", true)
                    .orderBy("code", true).where().gt("id", 0);

            // The EPC filter looks only at epc1, not epc2.
            if (!epc.isEmpty())
                whereBuilder = whereBuilder.and().like("epc1", "%" + epc + "%");
            if (!code.isEmpty())
                whereBuilder = whereBuilder.and().like("code", "%" + code + "%");
            if (!description.isEmpty())
                whereBuilder = whereBuilder.and().like("description", "%" + description + "%");
            if (assetTypeId != 0)
                whereBuilder = whereBuilder.and().eq("asset_type_id", assetTypeId);
            if (categoryId != 0)
                whereBuilder = whereBuilder.and().eq("category_id", categoryId);
            if (assetStateId != 0)
                whereBuilder = whereBuilder.and().eq("asset_state_id", assetStateId);
            if (locationId != 0)
                whereBuilder = whereBuilder.and().eq("location_id", locationId);
            if (responsibleId != 0)
                whereBuilder = whereBuilder.and().eq("responsible_id", responsibleId);
            
            assetList = whereBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return assetList;
    }

    /**
     * Lists assets that can still be enrolled, with the same filter rules as findByFilters but no
     * EPC argument.
     */
    public List<Asset> findEnrollByFilters(String code, String description, long assetTypeId,
                                     long categoryId, long assetStateId, long locationId, long responsibleId) {
        List<Asset> assetList = null;
        try {
            QueryBuilder<Asset, Long> queryBuilder = dao.queryBuilder();
            Where<Asset, Long> whereBuilder = dao.queryBuilder().where();
            // An asset counts as unenrolled only when both epc1 and epc2 are blank, where blank
            // means SQL NULL, the empty string or the literal text "null".
            whereBuilder.and(
                    whereBuilder.isNull("epc1").or().eq("epc1", "").or().eq("epc1", "null"),
                    whereBuilder.isNull("epc2").or().eq("epc2", "").or().eq("epc2", "null")
            );

            // Each filter appends an AND to the same where object, so the blank-EPC group and all
            // chosen filters must hold together.
            if (!code.isEmpty())
                whereBuilder.and().like("code", "%" + code + "%");
            if (!description.isEmpty())
                whereBuilder.and().like("description", "%" + description + "%");
            if (assetTypeId != 0)
                whereBuilder.and().eq("asset_type_id", assetTypeId);
            if (categoryId != 0)
                whereBuilder.and().eq("category_id", categoryId);
            if (assetStateId != 0)
                whereBuilder.and().eq("asset_state_id", assetStateId);
            if (locationId != 0)
                whereBuilder.and().eq("location_id", locationId);
            if (responsibleId != 0)
                whereBuilder.and().eq("responsible_id", responsibleId);

            // The where built on its own builder is attached here, so the ordering and the query
            // run on queryBuilder.
            queryBuilder.setWhere(whereBuilder);

            assetList = queryBuilder.orderBy("description", true)
                    .orderBy("code", true)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return assetList;
    }

    /**
     * Builds a short AssetItem for consulting from one raw joined query whose seven string columns
     * are read by position.
     */
    public AssetItem getAssetConsultById(long assetId) {
        GenericRawResults<Object[]> results;
        AssetItem asset = null;

        // Location is an inner join, so an asset whose location_id matches no Location row returns
        // no row and the method yields null; the other joins are left joins and only give null
        // columns.
        String query = "SELECT A.epc1 ,A.code, A.description, S.name, AT.name, AL.full_name, C.name" +
                " FROM \"Asset\" A " +
                " LEFT JOIN \"AssetState\" S ON A.asset_state_id = S.id" +
                " INNER JOIN \"Location\" AL ON A.location_id = AL.id" +
                " LEFT JOIN \"Category\" C ON A.category_id = C.id" +
                " LEFT JOIN \"AssetType\" AT ON A.asset_type_id = AT.id" +
                " WHERE A.id = " + assetId;

        try {
            results = dao.queryRaw(
                    query,
                    new DataType[]{DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING}
            );

            // The loop keeps the last row read, and null is returned when no row matches.
            for (Object[] resultArray : results) {
                String epc = getStringValueOrEmpty(resultArray, 0);
                String code = getStringValueOrEmpty(resultArray, 1);
                String description = getStringValueOrEmpty(resultArray, 2);
                String assetState = getStringValueOrEmpty(resultArray, 3);
                String assetType = getStringValueOrEmpty(resultArray, 4);
                String location = getStringValueOrEmpty(resultArray, 5);
                String category = getStringValueOrEmpty(resultArray, 6);

                asset = new AssetItem(assetId, epc, code, description, assetState, assetType, location, category);
            }
            results.close();
            return asset;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the full AssetItem; every join is a left join, so missing references do not drop the
     * asset.
     */
    public AssetItem getAssetItemById(long assetId) {
        GenericRawResults<Object[]> results;
        AssetItem asset = null;

        // Columns are read by position below, so their order here must match indices 0 to 12. The
        // responsible column reads "surname, name", and SQL concatenation with a missing
        // responsible row gives NULL.
        String query = "SELECT A.epc1, A.epc2, A.code, A.description, A.remarks, T.name, S.name, R.surname|| ', ' || R.name, L.full_name, CAT.full_name, C.name, CC.name, A.created_in_inventory" +
                " FROM \"Asset\" A " +
                " LEFT JOIN \"AssetType\" T ON A.asset_type_id = T.id" +
                " LEFT JOIN \"AssetState\" S ON A.asset_state_id = S.id" +
                " LEFT JOIN \"Responsible\" R ON A.responsible_id = R.id" +
                " LEFT JOIN \"Location\" L ON A.location_id = L.id" +
                " LEFT JOIN \"Category\" CAT ON A.category_id = CAT.id" +
                " LEFT JOIN \"Condition\" C ON A.condition_id = C.id" +
                " LEFT JOIN \"CostCenter\" CC ON A.cost_center_id = CC.id" +
                " WHERE A.id = " + assetId;

        try {
            results = dao.queryRaw(
                    query,
                    new DataType[]{DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING,
                            DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING,
                            DataType.STRING, DataType.BOOLEAN}
            );

            for (Object[] resultArray : results) {
                String epc1 = getStringValueOrEmpty(resultArray, 0);
                String epc2 = getStringValueOrEmpty(resultArray, 1);
                String code = getStringValueOrEmpty(resultArray, 2);
                String description = getStringValueOrEmpty(resultArray, 3);
                String remarks = getStringValueOrEmpty(resultArray, 4);
                String type = getStringValueOrEmpty(resultArray, 5);
                String state = getStringValueOrEmpty(resultArray, 6);
                String responsible = getStringValueOrEmpty(resultArray, 7);
                String location = getStringValueOrEmpty(resultArray, 8);
                String category = getStringValueOrEmpty(resultArray, 9);
                String condition = getStringValueOrEmpty(resultArray, 10);
                String costCenter = getStringValueOrEmpty(resultArray, 11);
                // created_in_inventory, column 12, is the only value read as a boolean.
                boolean createdInInventory = getBooleanValueOrEmpty(resultArray, 12);

                asset = new AssetItem(assetId, epc1, epc2, code, description, remarks, type,
                        state, responsible, location, category, condition, costCenter,
                        createdInInventory);
            }
            results.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null when no row matched; an error is printed rather than thrown.
        return asset;
    }

    /**
     * The next id is one past the current maximum: an empty table gives 1 and a max id of 41 gives
     * 42, while an error returns 0.
     */
    public long getNextAssetId() {
        long id = 0;

        try {
            Asset asset = dao.queryBuilder().orderBy("id", false).queryForFirst();
            if (asset == null)
                id = 1;
            else
                id = asset.getId() + 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    public List<Asset> getAllPendingSynchronization() {
        try {
            return dao.queryBuilder()
                    .where().eq("pending_synchronization", true).query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes only assets flagged created_in_inventory that are linked through InventoryDetail to
     * the given inventory; this statement does not touch the detail rows themselves.
     */
    public void deleteCreatedInInventory(long inventoryId) {

        String query = "DELETE FROM Asset WHERE id IN ( " +
                "SELECT A.id FROM \"Asset\" A INNER JOIN \"InventoryDetail\" D ON D.asset_id = A.id" +
                " INNER JOIN \"Inventory\" I ON D.inventory_id = I.id WHERE I.id = " + inventoryId +
                " AND A.created_in_inventory = 1 )";

        try {
            dao.executeRawNoArgs(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the flag on every asset, not just those last returned by
     * getAllPendingSynchronization.
     */
    public void clearAssetsPendingSynchronization() {
        String query = "UPDATE Asset SET pending_synchronization = 0";

        try {
            dao.executeRawNoArgs(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
