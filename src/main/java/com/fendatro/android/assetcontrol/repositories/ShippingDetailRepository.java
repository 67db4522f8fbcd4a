/*
 * Queries the ShippingDetail rows of a shipping, each linked to an asset and carrying a read flag.
 * getShippingDetailItems uses raw SQL to group a shipping's details by package code and category,
 * counting the read rows in each group. It orders the groups by the chosen RECEPTION_ORDERBY. The
 * other methods fetch, count or delete a shipping's rows through the query builder. Failures are
 * printed and give an empty list, zero or null.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.fendatro.android.assetcontrol.entities.ShippingDetail;
import com.fendatro.android.assetcontrol.enumerators.RECEPTION_ORDERBY;
import com.fendatro.android.assetcontrol.listitems.ShippingDetailItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShippingDetailRepository extends GenericRepository<ShippingDetail> {

    public ShippingDetailRepository(Context context) {
        super(context, ShippingDetail.class);
    }

    /**
     * Each item holds a category name, a package code, the group's total row count and its read
     * count. The inner joins drop details whose asset or asset category row is absent.
     */
    public List<ShippingDetailItem> getShippingDetailItems(long shippingId, RECEPTION_ORDERBY showByType){
        List<ShippingDetailItem> shippingDetailItems = new ArrayList<>();

        try {
            // The CASE sum counts rows whose read column is 1, so the fourth column is the read
            // count and COUNT(*) is the total.
            String query = "SELECT c.name, sd.packageCode, COUNT(*), SUM(CASE WHEN read = 1 THEN 1 ELSE 0 END) " +
                    "FROM ShippingDetail sd " +
                    "INNER JOIN Asset a ON sd.assetId = a.id " +
                    "INNER JOIN Category c ON a.category_id = c.id " +
                    "WHERE sd.shipping_id = " + shippingId +" GROUP BY sd.packageCode, c.name";

            // Both orderings sort first on whether a group is fully read. The comparison is 0 for
            // an incomplete group and 1 for a complete one, so groups still missing reads come
            // first. Codes are left-padded with zeros to ten characters so they sort by number:
            // "7" becomes "0000000007" and sorts before "12" ("0000000012"). A longer code keeps
            // only its last ten characters for sorting. Null codes stay null and sort first in
            // SQLite.
            switch (showByType) {
                case CATEGORY:
                    query += " ORDER BY COUNT(*) = SUM(CASE WHEN read = 1 THEN 1 ELSE 0 END)";
                    query += ",c.name";
                    query += ",CASE WHEN sd.packageCode IS NULL THEN sd.packageCode ELSE SUBSTR('0000000000' || sd.packageCode, -10, 10) END";
                    break;
                case PACKAGE:
                    query += " ORDER BY COUNT(*) = SUM(CASE WHEN read = 1 THEN 1 ELSE 0 END)";
                    query += ", CASE WHEN sd.packageCode IS NULL THEN sd.packageCode ELSE SUBSTR('0000000000' || sd.packageCode, -10, 10) END";
                    break;
                // Any other value adds no ORDER BY, so rows come in whatever order SQLite returns.
                default:
                    break;
            }

            // The four DataTypes must match the selected columns in order.
            GenericRawResults<Object[]> dynamicResults = dao.queryRaw(query,
                    new DataType[]{DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.INTEGER});

            // getResults reads every row into memory at once.
            List<Object[]> results = dynamicResults.getResults();

            for (Object[] resultArray : results) {
                String categoryName = getStringValueOrEmpty(resultArray, 0);
                String packageCode = getStringValueOrEmpty(resultArray, 1);
                int total = getIntValueOrEmpty(resultArray, 2);
                int read = getIntValueOrEmpty(resultArray, 3);
                ShippingDetailItem item = new ShippingDetailItem(categoryName, total, read, packageCode);
                shippingDetailItems.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return shippingDetailItems;
    }

    /**
     * Number of detail rows for the shipping, read or not; 0 on failure.
     */
    public long countByShipping(long shippingId){
        long value = 0;
        try {
            QueryBuilder<ShippingDetail, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("shipping_id", shippingId);

            value = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Loads the rows first, then deletes them as a list; a failed query yields an empty list, so
     * nothing is deleted.
     */
    public void deleteByShipping(long shippingId){
        List<ShippingDetail> list = getByShipping(shippingId);
        deleteAll(list);
    }

    /**
     * The initial empty list is kept when the query fails, so callers get an empty list, not null.
     */
    public List<ShippingDetail> getByShipping(long shippingId) {
        List<ShippingDetail> list = new ArrayList<>();

        try {
            QueryBuilder<ShippingDetail, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("shipping_id", shippingId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only the rows whose read flag is true; an empty list on failure.
     */
    public List<ShippingDetail> getReadByShipping(long shippingId) {
        List<ShippingDetail> list = new ArrayList<>();

        try {
            QueryBuilder<ShippingDetail, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("shipping_id", shippingId).and().eq("read", true);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * First detail matching both the shipping and the asset; null when none matches or the query
     * fails.
     */
    public ShippingDetail getByShippingAndAsset(long shippingId, long assetId) {
        ShippingDetail shippingDetail = null;
        try {
            QueryBuilder<ShippingDetail, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("shipping_id", shippingId).and().eq("assetId", assetId);

            shippingDetail = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return shippingDetail;
    }
}
