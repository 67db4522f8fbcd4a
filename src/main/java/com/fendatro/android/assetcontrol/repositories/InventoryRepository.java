/*
 * Reads and updates Inventory rows through the inherited ORMLite dao, tracking each inventory's
 * state id. The ids 1, 2 and 3 are the pending, in-process and finished states that
 * InventoryStateRepository seeds. finalizeInventory moves a row to state 3 and stamps its date,
 * which makes it visible to findNextToUpload, getFinishedInventories and getFinishedQty.
 * findPendingsOrInProcess joins the lookup tables in raw SQL to build display items for states 1
 * and 2. Methods that run a query here catch SQLException, print it and return a fallback value
 * instead of throwing.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.listitems.InventoryItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventoryRepository extends GenericRepository<Inventory> {

    public InventoryRepository(Context context) {
        super(context, Inventory.class);
    }

    /**
     * Sorts by id descending and takes the first row, so the result is the highest stored id plus
     * one, e.g. a top id of 41 gives 42, and an empty table gives 1. Nothing is reserved, so two
     * calls made before a save return the same id. A query failure returns 0.
     */
    public long getNextInventoryId() {
        long value;
        try {
            QueryBuilder<Inventory, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false);
            Inventory inventory = queryBuilder.queryForFirst();
            value = (inventory == null ? 1 : inventory.getId() + 1);
        }
        catch (SQLException e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Ordering by id descending means that when several rows share the name, the one with the
     * highest id is returned. Returns null when nothing matches or the query fails.
     */
    public Inventory findByName(final String name) {
        Inventory inventory = null;
        try {
            QueryBuilder<Inventory, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false);
            Where<Inventory, Long> where = queryBuilder.where();

            where.eq("name", name);

            inventory = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return inventory;
    }

    /**
     * Returns 0 both for an unknown id and for a query failure, a value that is none of the seeded
     * state ids 1 to 3.
     */
    public long getInventoryState(long inventoryId) {
        long state = 0;
        try {
            Inventory inventory = dao.queryBuilder().where().eq("id", inventoryId).queryForFirst();
            if (inventory != null) {
                state = inventory.getInventoryStateId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Does nothing when no row has this id.
     */
    public void setInventoryState(long inventoryId, int state) {
        Inventory inventory = findById(inventoryId);
        if (inventory == null) return;
        inventory.setInventoryStateId(state);
        save(inventory);
    }

    /**
     * Passes a null name, so the signature file name already stored is kept.
     */
    public void finalizeInventory(long inventoryId) {
        finalizeInventory(inventoryId, null);
    }

    public void finalizeInventory(long inventoryId, String signatureFileName) {
        Inventory inventory = findById(inventoryId);
        if (inventory == null) return;
        // 3 = finished
        inventory.setInventoryStateId(3L);
        // The date is set to the moment of finalizing and overwrites any earlier date.
        inventory.setInventoryDate(new Date());
        // A null name leaves any existing signature file name in place rather than clearing it.
        if (signatureFileName != null)
            inventory.setSignatureFileName(signatureFileName);
        save(inventory);
    }

    /**
     * Takes the first finished (state 3) row the database returns, with no ordering. Returns null
     * when there is none or the query fails.
     */
    public Inventory findNextToUpload(){
        Inventory inventory = null;
        try {
            Where<Inventory, Long> where = dao.queryBuilder().where();
            where.eq("inventory_state_id", 3);
            inventory = where.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return inventory;
    }

    /**
     * Counts rows in state 1, pending; 0 on failure.
     */
    public long getPendingQty(){
        long value = 0;
        try {
            Where<Inventory, Long> where = dao.queryBuilder().where();
            where.eq("inventory_state_id", 1);
            value = where.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Highest id wins; null for an empty table or on failure.
     */
    public Inventory getLastInventory(){
        try {
            return dao.queryBuilder().orderBy("id",false).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on a query failure but an empty list when no row is finished, so callers must
     * handle both.
     */
    public List<Inventory> getFinishedInventories() {
        try {
            QueryBuilder<Inventory, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("inventory_state_id", 3);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts rows in state 3, finished; 0 on failure.
     */
    public long getFinishedQty(){
        long value = 0;
        try {
            Where<Inventory, Long> where = dao.queryBuilder().where();
            where.eq("inventory_state_id", 3);
            value = where.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Counts rows in state 2, in process; 0 on failure.
     */
    public long getInProcessQty(){
        long value = 0;
        try {
            Where<Inventory, Long> where = dao.queryBuilder().where();
            where.eq("inventory_state_id", 2);
            value = where.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * LEFT JOINs keep an inventory even when its responsible, location, category or cost center
     * row is absent, and that column comes back null. The category join also requires CAT.id > 0,
     * so a category id of 0 or below yields a null category name. In SQLite, || with a null
     * operand gives null, so a missing surname or name nulls the whole responsible column.
     */
    public List<InventoryItem> findPendingsOrInProcess() {
        List<InventoryItem> inventoryItems = new ArrayList<>();

        try {
            // The DataType array must list the seven selected columns in the same order, so adding
            // or moving a column means changing both.
            GenericRawResults<Object[]> results = dao.queryRaw("SELECT I.name, " +
                            "I.id, " +
                            "IST.name, " +
                            "R.surname|| ', ' || R.name, " +
                            "L.full_name, " +
                            "CAT.full_name, " +
                            "CC.name " +
                            "FROM \"Inventory\" I " +
                            " LEFT JOIN \"InventoryState\" IST ON I.inventory_state_id = IST.id" +
                            " LEFT JOIN \"Responsible\" R ON I.responsible_id = R.id" +
                            " LEFT JOIN \"Location\" L ON I.location_id = L.id" +
                            " LEFT JOIN \"Category\" CAT ON I.category_id = CAT.id AND CAT.id > 0" +
                            " LEFT JOIN \"CostCenter\" CC ON I.cost_center_id = CC.id" +
                            " WHERE I.inventory_state_id = 1 OR I.inventory_state_id = 2",
                    new DataType[]{DataType.STRING, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING});

            for (Object[] resultArray : results) {
                InventoryItem inventoryItem = null;

                String inventoryName;
                long inventoryId;
                String inventoryStateName;
                String responsibleName;
                String locationName;
                String categoryName;
                String costCenterName;

                inventoryName = getStringValueOrEmpty(resultArray, 0);
                inventoryId = getLongValueOrEmpty(resultArray, 1);
                inventoryStateName = getStringValueOrEmpty(resultArray, 2);
                responsibleName = getStringValueOrEmpty(resultArray, 3);
                locationName = getStringValueOrEmpty(resultArray, 4);
                categoryName = getStringValueOrEmpty(resultArray, 5);
                costCenterName = getStringValueOrEmpty(resultArray, 6);

                // The result column order differs from the constructor's argument order: the
                // responsible name, column 3, is passed last.
                inventoryItem = new InventoryItem(inventoryId, inventoryName, inventoryStateName, locationName, categoryName, costCenterName, responsibleName);
                inventoryItems.add(inventoryItem);
            }

            // Closes the raw result cursor after every row has been read.
            results.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return inventoryItems;
    }
}
