/*
 * Creates and migrates the app's SQLite schema through ORMLite. A fresh install gets one table per
 * entity class in onCreate. An existing install gets onUpgrade, which drops and recreates each
 * table whose layout changed since the stored version. Any SQL failure is printed and then thrown
 * again as an unchecked exception, so the open fails instead of going on with a partial schema.
 */
package com.fendatro.android.assetcontrol.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.fendatro.android.assetcontrol.entities.Asset;
import com.fendatro.android.assetcontrol.entities.AssetMeta;
import com.fendatro.android.assetcontrol.entities.AssetState;
import com.fendatro.android.assetcontrol.entities.AssetType;
import com.fendatro.android.assetcontrol.entities.Brand;
import com.fendatro.android.assetcontrol.entities.Category;
import com.fendatro.android.assetcontrol.entities.Condition;
import com.fendatro.android.assetcontrol.entities.CostCenter;
import com.fendatro.android.assetcontrol.entities.Inventory;
import com.fendatro.android.assetcontrol.entities.InventoryDetail;
import com.fendatro.android.assetcontrol.entities.InventoryDetailState;
import com.fendatro.android.assetcontrol.entities.InventoryState;
import com.fendatro.android.assetcontrol.entities.Location;
import com.fendatro.android.assetcontrol.entities.Responsible;
import com.fendatro.android.assetcontrol.entities.Shipping;
import com.fendatro.android.assetcontrol.entities.ShippingDetail;
import com.fendatro.android.assetcontrol.entities.StockConfig;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising DATABASE_VERSION is what makes the helper call onUpgrade on existing installs; each
     * new schema change needs a higher version plus a matching step there.
     */
    private static final String DATABASE_NAME = "assetControl.db";
    private static final int DATABASE_VERSION = 11;

    public DatabaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Asset.class);
            TableUtils.createTable(connectionSource, AssetMeta.class);
            TableUtils.createTable(connectionSource, AssetState.class);
            TableUtils.createTable(connectionSource, AssetType.class);
            TableUtils.createTable(connectionSource, Brand.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Condition.class);
            TableUtils.createTable(connectionSource, CostCenter.class);
            TableUtils.createTable(connectionSource, Inventory.class);
            TableUtils.createTable(connectionSource, InventoryState.class);
            TableUtils.createTable(connectionSource, InventoryDetail.class);
            TableUtils.createTable(connectionSource, InventoryDetailState.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, Responsible.class);
            TableUtils.createTable(connectionSource, Shipping.class);
            TableUtils.createTable(connectionSource, ShippingDetail.class);
            TableUtils.createTable(connectionSource, StockConfig.class);
        } catch (SQLException e) {
            // Thrown on, so the database is not marked created with a table missing
            e.printStackTrace();
            throw e;
        } catch (java.sql.SQLException e) {
            // ORMLite reports errors with the checked java.sql.SQLException, which the overridden
            // signature cannot declare, so it is wrapped in a RuntimeException.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int from, int to) {
        try {
            // Steps are separate ifs, not else-ifs, so every step newer than the stored version
            // runs in order; only from decides which ones, and to is not read. Example: upgrading
            // from 6 runs the steps for below 7, 8, 9, 10 and 11, which rebuild ShippingDetail,
            // Location (twice), Category and Shipping.
            if(from < 3) {
                // Dropping a table deletes all its rows; the true argument makes ORMLite ignore
                // errors from the drop, such as a table that does not exist yet.
                TableUtils.dropTable(connectionSource, StockConfig.class, true);
                TableUtils.createTable(connectionSource, StockConfig.class);
            }

            if(from < 4) {
                TableUtils.dropTable(connectionSource, Asset.class, true);
                TableUtils.createTable(connectionSource, Asset.class);
            }

            if(from < 5) {
                TableUtils.dropTable(connectionSource, Inventory.class, true);
                TableUtils.createTable(connectionSource, Inventory.class);
            }

            if(from < 7) {
                TableUtils.dropTable(connectionSource, ShippingDetail.class, true);
                TableUtils.createTable(connectionSource, ShippingDetail.class);
            }

            if(from < 8) {
                TableUtils.dropTable(connectionSource, Location.class, true);
                TableUtils.createTable(connectionSource, Location.class);
            }

            if(from < 9) {
                TableUtils.dropTable(connectionSource, Category.class, true);
                TableUtils.createTable(connectionSource, Category.class);
            }

            // Location is rebuilt again here, so an install below version 8 drops and recreates it
            // twice in one upgrade.
            if(from < 10) {
                TableUtils.dropTable(connectionSource, Location.class, true);
                TableUtils.createTable(connectionSource, Location.class);
            }

            if(from < 11) {
                TableUtils.dropTable(connectionSource, Shipping.class, true);
                TableUtils.createTable(connectionSource, Shipping.class);
            }
        } catch (SQLException e) {
            // Thrown on, so the upgrade is not marked done with a table dropped or stale
            e.printStackTrace();
            throw e;
        } catch (java.sql.SQLException e) {
            // Wrapped for the same reason as in onCreate: the checked ORMLite exception cannot
            // leave this override.
            e.printStackTrace();
            throw new RuntimeException(e);
        }


    }
}
