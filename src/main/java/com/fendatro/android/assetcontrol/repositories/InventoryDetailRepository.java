/*
 * Reads and writes InventoryDetail rows, each tying one asset to one inventory, one location, a
 * state and a date. Raw SQL builds the lists for screens, export and stock reports, turning column
 * arrays into items through the base class value helpers, while query-builder lookups find
 * existing rows by inventory, location and asset. The create methods use those lookups to choose
 * between pending and pending-with-error states before saving in batches through saveAll, and
 * state changes load a row, set the new state and the current date, then save it. Failures are
 * printed and become empty lists, null or 0.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.InventoryDetail;
import com.fendatro.android.assetcontrol.entities.InventoryDetailState;
import com.fendatro.android.assetcontrol.entities.StockConfig;
import com.fendatro.android.assetcontrol.listitems.InventoryDetailItem;
import com.fendatro.android.assetcontrol.listitems.InventoryStockDetailItem;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventoryDetailRepository extends GenericRepository<InventoryDetail> {

    public InventoryDetailRepository(Context c) {
        super(c, InventoryDetail.class);
    }

    /**
     * Lists details of one state at one inventory and location, joined to their asset and, if
     * present, its asset type; assets whose epc1 is null or empty are left out.
     */
    public List<InventoryDetailItem> getInventoryDetailItems(int inventoryDetailStateId, long inventoryId, long locationId) {
        List<InventoryDetailItem> result = new ArrayList<>();
        GenericRawResults<Object[]> res;

        // The ids are numeric parameters concatenated straight into the SQL text.
        String sql = "SELECT " +
                "A.id, A.epc1, A.epc2, A.description, ID.id, AT.name, ID.inventory_detail_state_id, A.created_in_inventory " +
                "FROM \"InventoryDetail\" ID " +
                "INNER JOIN \"Asset\" A ON A.id = ID.asset_id " +
                "LEFT JOIN \"AssetType\" AT ON A.asset_type_id = AT.id " +
                "WHERE ID.inventory_id = " + inventoryId +
                " AND ID.location_id = " + locationId +
                " AND ID.inventory_detail_state_id = " + inventoryDetailStateId +
                " AND NOT A.epc1 IS NULL AND NOT A.epc1 = ''";

        try {
            // created_in_inventory has no type given, so it is read as a string
            res = dao.queryRaw(sql,
                    new DataType[]{
                            DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.LONG, DataType.STRING, DataType.LONG
                    });

            // Column positions follow the SELECT order; the item constructor takes the detail id
            // before the asset id.
            for (Object[] values : res) {
                long id = getLongValueOrEmpty(values, 0);
                String epc1 = getStringValueOrEmpty(values, 1);
                String epc2 = getStringValueOrEmpty(values, 2);
                String description = getStringValueOrEmpty(values, 3);
                long inventoryDetailId = getLongValueOrEmpty(values, 4);
                String assetType = getStringValueOrEmpty(values, 5);
                long inventoryDetailStateIdItem = getLongValueOrEmpty(values,6);
                // Only the text "1" counts as created in the inventory.
                boolean createdInInventory = getBooleanValueOrEmpty(values, 7);
                InventoryDetailItem i = new InventoryDetailItem(inventoryDetailId, id, epc1, epc2, description, assetType, inventoryDetailStateIdItem, createdInInventory);

                result.add(i);
            }

            res.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns, for each asset of the inventory, its detail with the latest date among rows not in
     * state 5. Example: asset 7 with rows at 09:00 at location 2 and 10:00 at location 3 yields
     * one detail at location 3.
     */
    public List<InventoryDetail> findForExportByInventoryId(long inventoryId) {
        List<InventoryDetail> result = new ArrayList<>();
        GenericRawResults<Object[]> res;

        // GROUP BY over every selected column plus date merges identical rows; HAVING keeps only
        // rows whose date equals the newest non-5 date for the same asset and inventory, so rows
        // tied on that date stay separate and rows with a null date never match.
        String sql = "SELECT ID.asset_id, ID.location_id, ID.inventory_detail_state_id, ID.remarks " +
                "FROM \"InventoryDetail\" ID  " +
                "WHERE ID.inventory_id = " + inventoryId + " AND ID.inventory_detail_state_id <> 5 " +
                "GROUP BY " +
                "ID.inventory_id, " +
                "ID.asset_id, " +
                "ID.location_id, " +
                "ID.inventory_detail_state_id, " +
                "ID.remarks, " +
                "ID.date " +
                "HAVING ID.date = (SELECT MAX(date) FROM \"InventoryDetail\" IDI WHERE IDI.asset_id = ID.asset_id AND IDI.inventory_id = ID.inventory_id AND IDI.inventory_detail_state_id <> 5)";

        try {
            res = dao.queryRaw(sql,
                    new DataType[]{
                            DataType.LONG, DataType.LONG, DataType.LONG, DataType.STRING
                    });

            for (Object[] values : res) {
                long assetId = getLongValueOrEmpty(values, 0);
                long locationId = getLongValueOrEmpty(values, 1);
                long inventoryDetailStateId = getLongValueOrEmpty(values, 2);
                String remarks = getStringValueOrEmpty(values, 3);
                // The result carries id 0 and a null date; only asset, location, state and remarks
                // hold data.
                InventoryDetail i = new InventoryDetail(0, inventoryId, assetId, locationId, inventoryDetailStateId, null, remarks);
                result.add(i);
            }

            res.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Runs the export query's latest-row filter with LIMIT 1, so true means at least one asset has
     * a row not in state 5 with a non-null date; only the list size is used.
     */
    public boolean inventoryHasDetail(long inventoryId) {
        List<InventoryDetail> al = new ArrayList<>();

        GenericRawResults<Object[]> res;
        String sql = "SELECT ID.asset_id " +
                "FROM \"InventoryDetail\" ID  " +
                "WHERE ID.inventory_id = " + inventoryId + " AND ID.inventory_detail_state_id <> 5 " +
                "GROUP BY " +
                "ID.inventory_id, " +
                "ID.asset_id, " +
                "ID.inventory_detail_state_id, " +
                "ID.date " +
                "HAVING ID.date = (SELECT MAX(date) FROM \"InventoryDetail\" IDI WHERE IDI.asset_id = ID.asset_id AND IDI.inventory_id = ID.inventory_id AND IDI.inventory_detail_state_id <> 5) LIMIT 1";

        try {
            res = dao.queryRaw(sql,
                    new DataType[]{
                            DataType.LONG
                    });

            for (Object[] values : res) {
                long assetId = getLongValueOrEmpty(values, 0);

                InventoryDetail i = new InventoryDetail(0, inventoryId, assetId, 0, 0, null, null);

                al.add(i);
            }
            res.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return al.size() > 0;
    }

    /**
     * Builds stock report lines for one inventory and location. Without stock control, details are
     * grouped by asset category with min and max 0. With stock control, each StockConfig row of
     * the location gives a value, its name, the count of details whose asset category or asset
     * type equals it, and that row's min and max.
     */
    public List<InventoryStockDetailItem> getInventoryStockDetailItems(long inventoryId, long locationId) {
        List<InventoryStockDetailItem> result = new ArrayList<>();

        String sql;

        UnitOfWork unitOfWork = new UnitOfWork(context);
        // The inventory must exist, since its stock control flag decides which query is built.
        boolean stockControl = unitOfWork.getInventoryRepository().findById(inventoryId).isStockControl();
        String countTableField = "A.category_id";

        if (stockControl) {

            int stockControlField = unitOfWork.getStockConfigRepository().getFieldForLocation(locationId);
            String table = "\"Category\"";
            String nameField = "";
            String nameJoin = "";
            // Example: FIELD_TYPE counts assets with A.asset_type_id = S.value and names the value
            // from AssetType, so a config value 4 with min 2 and max 10 gives (4, type name,
            // count, 2, 10).
            switch (stockControlField) {
                case StockConfig.FIELD_CATEGORY:
                    countTableField = "A.category_id";
                    table = "\"Category\"";
                    nameField = "C.name";
                    nameJoin = " LEFT JOIN " + table + " C ON S.value = C.id";
                    break;
                case StockConfig.FIELD_TYPE:
                    countTableField = "A.asset_type_id";
                    table = "\"AssetType\"";
                    nameField = "T.name";
                    nameJoin = " LEFT JOIN " + table + " T ON S.value = T.id";
                    break;
                default:
                    countTableField = "";
                    break;
            }

            // The subquery counts every detail row at this inventory and location whatever its
            // state, so an asset with several rows is counted several times.
            sql = "SELECT S.value, " + nameField + ", (SELECT COUNT(1) FROM \"InventoryDetail\" ID  " +
                    "INNER JOIN \"Asset\" A ON A.id = ID.asset_id " +
                    "WHERE " + countTableField + " = S.value AND ID.inventory_id = " + inventoryId +
                    " AND ID.location_id = " + locationId + "), S.min_quantity, S.max_quantity " +
                    "FROM \"StockConfig\" S" + nameJoin + " " +
                    "WHERE S.location_id = " + locationId;
        } else {
            // One line per category that has details here; C.name is empty when the category row
            // is missing.
            sql = "SELECT A.category_id, C.name, COUNT(1), 0, 0 " +
                    "FROM \"InventoryDetail\" ID " +
                    "INNER JOIN \"Asset\" A ON A.id = ID.asset_id " +
                    "LEFT JOIN \"Category\" C ON A.category_id = C.id " +
                    "WHERE ID.inventory_id = " + inventoryId +
                    " AND ID.location_id = " + locationId + " " +
                    "GROUP BY A.category_id, C.name";
        }

        GenericRawResults<Object[]> res;

        try {
            res = dao.queryRaw(sql,
                    new DataType[]{
                            DataType.LONG,
                            DataType.STRING,
                            DataType.INTEGER,
                            DataType.INTEGER,
                            DataType.INTEGER
                    });

            for (Object[] values : res) {
                // Column 0 is a category id or, under FIELD_TYPE, an asset type id; it is kept in
                // categoryId either way.
                long categoryId = getLongValueOrEmpty(values, 0);
                String categoryName = getStringValueOrEmpty(values, 1);
                int quantity = getIntValueOrEmpty(values, 2);
                // Min and max are read only under stock control; otherwise they stay 0, matching
                // the literals in the plain query.
                int minQuantity = stockControl ? getIntValueOrEmpty(values, 3) : 0;
                int maxQuantity = stockControl ? getIntValueOrEmpty(values, 4) : 0;

                InventoryStockDetailItem i = new InventoryStockDetailItem(categoryId, categoryName, quantity, minQuantity, maxQuantity);
                result.add(i);
            }

            res.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when the query fails.
     */
    public List<InventoryDetail> findByInventory(long inventoryId) {
        try {
            return dao.queryBuilder()
                    .where().eq("inventory_id", inventoryId)
                    .query();
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns 0 on failure, which reads the same as having no details.
     */
    public long countByInventoryAndLocation(long inventoryId, long locationId) {
        try {
            return dao.queryBuilder().where()
                    .eq("inventory_id", inventoryId).and()
                    .eq("location_id", locationId)
                    .countOf();
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * First row for this inventory, location and asset, in any state.
     */
    public InventoryDetail findIfAssetExistsForInventoryAndLocation(long inventoryId, long locationId, long assetId) {
        try {
            return dao.queryBuilder().where()
                    .eq("inventory_id", inventoryId).and()
                    .eq("location_id", locationId).and()
                    .eq("asset_id", assetId).queryForFirst();
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * First row of the asset anywhere in the inventory, in any state.
     */
    public InventoryDetail findIfAssetExistsForInventory(long inventoryId, long assetId) {
        try {
            return dao.queryBuilder().where()
                    .eq("inventory_id", inventoryId).and()
                    .eq("asset_id", assetId).queryForFirst();
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Finds a row of the asset in this inventory at any location other than locationId.
     */
    public InventoryDetail findIfAssetExistsForInventoryStandAlone(long inventoryId,long locationId, long assetId) {
        try {
            return dao.queryBuilder().where()
                    .eq("inventory_id", inventoryId).and()
                    .eq("asset_id", assetId).and()
                    .ne("location_id", locationId).queryForFirst();
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same three conditions as findIfAssetExistsForInventoryAndLocation with no state
     * filter, so any row of the asset at this location matches.
     */
    public InventoryDetail findInventoryDetailErrorExists(long inventoryId,long locationId, long assetId) {
        try {
            return dao.queryBuilder().where()
                    .eq("inventory_id", inventoryId).and()
                    .eq("asset_id", assetId).and()
                    .eq("location_id", locationId).queryForFirst();
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Pending rows of the asset in this inventory at every location.
     */
    private List<InventoryDetail> getAllPendingForInventoryAndAsset(long inventoryId, long assetId) {
        try {
            return dao.queryBuilder().where()
                    .eq("inventory_id", inventoryId).and()
                    .eq("asset_id", assetId).and()
                    .eq("inventory_detail_state_id", InventoryDetailState.VALUE_PENDING).query();
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Expects the id to exist; each call saves in its own transaction and stamps the current date.
     */
    public void changeAssetState(long inventoryDetailId, int inventoryDetailStateId) {
        try {
            InventoryDetail i = dao.queryBuilder().where().eq("id", inventoryDetailId).queryForFirst();
            i.setInventoryDetailStateId(inventoryDetailStateId);
            i.setDate(new Date());
            save(i);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bulk update run directly in SQL: pending (1) becomes lost (6) for one location. The date
     * is a Java Date in the local time and the format the date column stores.
     */
    public void setPendingAsLost(long inventoryId, long locationId) {
        try {
            String sql = "UPDATE InventoryDetail SET inventory_detail_state_id = 6, date = ? WHERE inventory_id = " + inventoryId + " AND location_id = " + locationId + " AND inventory_detail_state_id = 1";
            // The timestamp is bound to the ? placeholder, while the ids are concatenated.
            dao.updateRaw(sql, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Moves a detail to another location and sets its state and date in one save.
     */
    public void setStateAndLocation(long inventoryDetailId, int inventoryDetailStateId, long locationId) {
        try {
            InventoryDetail i = dao.queryBuilder().where().eq("id", inventoryDetailId).queryForFirst();
            i.setInventoryDetailStateId(inventoryDetailStateId);
            i.setLocationId(locationId);
            i.setDate(new Date());
            save(i);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads every detail of the inventory and removes them together through deleteAll in a single
     * transaction.
     */
    public void deleteByInventory(long inventoryId) {
        try {
            List<InventoryDetail> all = dao.queryBuilder().where().eq("inventory_id", inventoryId).query();
            deleteAll(all);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public void createInventoryDetail(long inventoryId, long locationId, long assetId, int inventoryDetailStateId) {
        InventoryDetail i = getNewInventoryDetail(inventoryId, locationId, assetId, inventoryDetailStateId);

        // Recording an asset as wrong located marks every pending row of that asset in the
        // inventory, at any location, as pending with error, each saved separately, before the new
        // row is saved. Example: asset 7 pending at location 2 and found at location 3 becomes
        // pending with error at 2 plus a wrong-located row at 3.
        if (inventoryDetailStateId == InventoryDetailState.VALUE_WRONG_LOCATED) {
            List<InventoryDetail> pendingDetails = getAllPendingForInventoryAndAsset(inventoryId, assetId);
            if (pendingDetails != null) {
                for (InventoryDetail pendingDetail : pendingDetails) {
                    changeAssetState(pendingDetail.getId(), InventoryDetailState.VALUE_PENDING_WITH_ERROR);
                }
            }
        }
        save(i);
    }

    /**
     * Sets the date to now and leaves the id unset.
     */
    private InventoryDetail getNewInventoryDetail(long inventoryId, long locationId, long assetId, int inventoryDetailStateId) {
        InventoryDetail i = new InventoryDetail();
        i.setAssetId(assetId);
        i.setLocationId(locationId);
        i.setInventoryId(inventoryId);
        i.setInventoryDetailStateId(inventoryDetailStateId);
        i.setDate(new Date());
        return i;
    }

    /**
     * Pending rows at each asset's own location, written together in one transaction.
     */
    public void createPendingInventoryDetail(long inventoryId, List<Asset> assets) {
        List<InventoryDetail> inventoryDetails = new ArrayList<>();
        for (Asset a : assets) {
            InventoryDetail i = getNewInventoryDetail(inventoryId, a.getLocationId(), a.getId(), InventoryDetailState.VALUE_PENDING);
            inventoryDetails.add(i);
        }

        saveAll(inventoryDetails);
    }

   /**
    * First row for the inventory and location, in any state.
    */
   public InventoryDetail findByInventoryAndLocation(long inventoryId, long locationId) {
        try {
            return dao.queryBuilder()
                    .where().eq("inventory_id", inventoryId).and()
                    .eq("location_id", locationId).queryForFirst();
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Pending rows at the given location, except that an asset already having any row in this
     * inventory gets pending with error. Lookups see only saved rows, so two copies of one asset
     * in the list get the same state.
     */
    public void createPendingInventoryDetail(long inventoryId, long locationId, List<Asset> assets) {
        List<InventoryDetail> inventoryDetails = new ArrayList<>();
        for (Asset a: assets) {
            InventoryDetail i = getNewInventoryDetail(inventoryId, locationId, a.getId(), InventoryDetailState.VALUE_PENDING);

            if (findIfAssetExistsForInventory(inventoryId, a.getId()) != null) {
                i.setInventoryDetailStateId(InventoryDetailState.VALUE_PENDING_WITH_ERROR);
            }

            inventoryDetails.add(i);
        }

        saveAll(inventoryDetails);
    }

    /**
     * Adds rows only for assets that already have a row in this inventory at another location and
     * none at this one, each as pending with error; other assets get no row. Example: asset 7 with
     * a row at location 2 and none at 3 gets a pending-with-error row at 3.
     */
    public void createPendingInventoryDetailStandAlone(long inventoryId, long locationId, List<Asset> assets) {
        List<InventoryDetail> inventoryDetails = new ArrayList<>();
        for (Asset a: assets) {
            if (findIfAssetExistsForInventoryStandAlone(inventoryId, locationId, a.getId()) != null &&
                    findInventoryDetailErrorExists(inventoryId, locationId, a.getId()) == null) {
                InventoryDetail i = getNewInventoryDetail(inventoryId, locationId, a.getId(), InventoryDetailState.VALUE_PENDING_WITH_ERROR);
                inventoryDetails.add(i);
            }
        }
        saveAll(inventoryDetails);
    }

    /**
     * The remark is set only when the detail is found, but save is called either way.
     */
    public void changeRemarkByDetailId(long inventoryDetailId, String remark) {
         InventoryDetail inventoryDetail = findById(inventoryDetailId);

        if (inventoryDetail != null) {
            inventoryDetail.setRemarks(remark);
        }

        save(inventoryDetail);
    }

    /**
     * A primitive long argument selects this overload over the base delete(Long), deleting by id
     * in one statement without loading the row first.
     */
    public void delete(long inventoryDetailId) {
        try {
            dao.deleteById(inventoryDetailId);
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }
    }
}
