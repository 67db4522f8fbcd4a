/*
 * Reads and maintains Shipping rows through the dao inherited from GenericRepository, turning raw
 * SQL joins with Location into ShippingItem lists for sending and receiving. The send and receive
 * queries both drop shippings flagged as syncing or having no ShippingDetail rows, and both check
 * Application.mustSelectShippingLocation() to decide which location filter is appended. Locally
 * created shippings take non-positive ids from getNextShippingId, which the receive query can
 * exclude with s.id > 0. The is_syncing flag is read by areShippingsCurrentlySyncing and reset on
 * all rows by fixAllInterruptedSynchronizations. The database methods catch SQLException, print it
 * and fall back to an empty list, null, false or 0, or do nothing.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.listitems.ShippingItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShippingRepository extends GenericRepository<Shipping> {

    public ShippingRepository(Context context)  {
        super(context, Shipping.class);
    }

    /**
     * Lists shippings that have no received date, are not syncing, have at least one detail row
     * and leave from a valid location.
     */
    public List<ShippingItem> findSendPendings(boolean showAllEnvios) {
        try {
            List<ShippingItem> shippingItems = new ArrayList<>();
            String query;

            boolean useShippingLocationFilter = Application.mustSelectShippingLocation();
            query = "SELECT s.id, s.name, s.created_date, l1.full_name, l2.full_name " +
                    "FROM Shipping s " +
                    " INNER JOIN Location l1 ON s.origin_location_id = l1.id " +
                    "INNER JOIN Location l2 ON s.destination_location_id = l2.id " +
                    "WHERE s.received_date IS NULL " +
                    "AND s.is_syncing = 0 " +
                    "AND s.id IN (SELECT DISTINCT shipping_id FROM ShippingDetail) " +
                    "AND l1.valid = 1 ";

            // The laundry filter is appended only when no shipping location has to be selected;
            // otherwise no location condition is added here.
            if (!useShippingLocationFilter)
                query += " AND (" + getQueryOfLaundryLocationFilter(showAllEnvios) + ")";

            // Columns are read by position in the order of this DataType array, so any change to
            // the SELECT list must change the array and the index reads below together.
            GenericRawResults<Object[]> rawResults = dao.queryRaw(query, new DataType[]{DataType.LONG, DataType.STRING, DataType.DATE_LONG, DataType.STRING, DataType.STRING});
            for (Object[] resultArray : rawResults) {
                long shippingId = getLongValueOrEmpty(resultArray, 0);
                String shippingName = getStringValueOrEmpty(resultArray, 1);
                // created_date is typed DATE_LONG, so element 2 already arrives as a Date and is
                // cast directly instead of going through the helpers.
                Date createdDate = (Date)resultArray[2];
                String fullNameLocationOrig = getStringValueOrEmpty(resultArray, 3);
                String fullNameLocationDest = getStringValueOrEmpty(resultArray, 4);

                shippingItems.add(new ShippingItem(shippingId, shippingName, createdDate, fullNameLocationOrig, fullNameLocationDest));
            }

            return shippingItems;
        } catch (SQLException e) { e.printStackTrace(); }
        return new ArrayList<>();
    }

    /**
     * With showAllEnvios true the shipping must neither leave from nor go to the laundry; with
     * false it must go to the laundry. The returned condition has no leading AND, so the caller
     * wraps it in parentheses.
     */
    private String getQueryOfLaundryLocationFilter(boolean showAllEnvios) {
        String query = "";
        if (showAllEnvios)
            query = " s.origin_location_id != " + Location.GetLaundryId() + " AND s.destination_location_id != " + Location.GetLaundryId();
        else query = " s.destination_location_id = " + Location.GetLaundryId();

        return query;
    }

    /**
     * Unlike findSendPendings, received_date is not filtered, so received shippings come back too,
     * with that date read as text; the valid check applies to the destination location here.
     */
    public List<ShippingItem> findReceivePendings() {
        try {
            List<ShippingItem> shippingItems = new ArrayList<>();
            String query;

            boolean useShippingLocationFilter = Application.mustSelectShippingLocation();
            query = "SELECT s.id, s.name, s.created_date, s.received_date, l.full_name, lo.full_name " +
                    "FROM Shipping s " +
                    " INNER JOIN Location l ON s.destination_location_id = l.id " +
                    "INNER JOIN Location lo ON s.origin_location_id = lo.id " +
                    "WHERE s.is_syncing = 0 AND l.valid = 1  " +
                    "AND s.id IN (SELECT DISTINCT shipping_id FROM ShippingDetail)";

            // s.id > 0 keeps only positive ids, leaving out the locally numbered shippings from
            // getNextShippingId.
            if (useShippingLocationFilter)
                query += " AND s.id > 0";
            else {
                boolean receptionFilterByLaundry = context.getResources().getBoolean(R.bool.reception_filter_by_laundry_id);
                // When the resource flag is false the column is compared with itself, which holds
                // for any non-null origin, and the inner join on origin already requires that, so
                // no rows are dropped.
                String originId = receptionFilterByLaundry ? String.valueOf(Location.GetLaundryId()) : "origin_location_id";
                query += " AND s.origin_location_id = " + originId;
            }

            GenericRawResults<Object[]> rawResults = dao.queryRaw(query, new DataType[]{DataType.LONG, DataType.STRING, DataType.DATE_LONG, DataType.STRING, DataType.STRING, DataType.STRING});
            for (Object[] resultArray : rawResults) {
                long shippingId = getLongValueOrEmpty(resultArray, 0);
                String shippingName = getStringValueOrEmpty(resultArray, 1);
                Date createdDate = (Date)resultArray[2];
                String receivedDate = getStringValueOrEmpty(resultArray, 3);
                String fullNameLocationDest = getStringValueOrEmpty(resultArray, 4);
                String originFullName = getStringValueOrEmpty(resultArray, 5);

                // The origin name comes from column 5 but is passed before the destination name
                // from column 4.
                ShippingItem shippingItem = new ShippingItem(shippingId, shippingName, createdDate,
                        originFullName, fullNameLocationDest);
                shippingItem.setReceivedDate(receivedDate);

                shippingItems.add(shippingItem);
            }

            return shippingItems;
        } catch (SQLException e) { e.printStackTrace(); }
        return new ArrayList<>();
    }

    /**
     * Local ids count down from -1: the ascending sort puts the smallest id first, and if it is
     * zero or negative the next id is one below it. Smallest -3 gives -4, smallest 0 gives -1, and
     * only positive ids or an empty table gives -1. A SQL failure returns 0.
     */
    public long getNextShippingId(){
        try {
            long id;
            Shipping shipping = dao.queryBuilder().orderBy("id", true).queryForFirst();
            if (shipping != null && shipping.getId() <= 0) {
                id = shipping.getId() - 1;
            } else {
                id = -1;
            }
            return id;
        } catch (SQLException e) { e.printStackTrace(); }

        return 0;
    }

    /**
     * Returns null when no shipping has this id or the query fails; shippingId is concatenated
     * into the SQL as a number.
     */
    public ShippingItem getShippingItemById(long shippingId) {
        String query = "SELECT s.name, s.created_date, l1.full_name, l2.full_name FROM Shipping s  " +
                "INNER JOIN Location l1 ON s.origin_location_id = l1.id " +
                "INNER JOIN Location l2 ON s.destination_location_id = l2.id " +
                "WHERE s.id = " + shippingId;
        try {
            GenericRawResults<Object[]> rawResults = dao.queryRaw(query, new DataType[]{DataType.STRING, DataType.DATE_LONG, DataType.STRING, DataType.STRING});
            Object[] resultArray = rawResults.getFirstResult();
            if (resultArray != null) {
                String shippingName = getStringValueOrEmpty(resultArray, 0);
                Date createdDate = (Date)resultArray[1];
                String fullNameLocationOrig = getStringValueOrEmpty(resultArray, 2);
                String fullNameLocationDest = getStringValueOrEmpty(resultArray, 3);

                return new ShippingItem(shippingId, shippingName, createdDate, fullNameLocationOrig, fullNameLocationDest);
            }
        } catch (SQLException e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Takes whichever row the unordered query yields first, or null when the table is empty; no
     * syncing or state filter applies.
     */
    public Shipping findNextToUpload() {
        try {
            return dao.queryBuilder().queryForFirst();
        } catch (SQLException e) { e.printStackTrace(); }
        return null;
    }

    /**
     * True when at least one row has is_syncing set; a query failure reads as false.
     */
    public boolean areShippingsCurrentlySyncing() {
        try {
            List<Shipping> shippingList = dao.queryBuilder()
                    .where().eq("is_syncing", true)
                    .query();

            return shippingList.size() > 0;
        } catch (SQLException e) { e.printStackTrace(); }
        return false;
    }

    /**
     * One statement clears the flag on every shipping, so rows left flagged by an unfinished sync
     * match the is_syncing = 0 condition of the pending lists again.
     */
    public void fixAllInterruptedSynchronizations() {
        String query = "UPDATE Shipping SET is_syncing = 0";
        try {
            dao.executeRaw(query);
        } catch (SQLException e) { e.printStackTrace(); }
    }
}
