/*
 * Gives entity repositories a shared base around one ORMLite Dao with Long ids, which the
 * constructor gets from the app's DatabaseHelper. Subclasses use the protected dao and context
 * directly, write through save, saveAll and the delete methods, and turn raw query columns into
 * Java values with the package-private helpers. The database methods catch SQLException, print it
 * and return null or nothing, so callers see a failure only as a missing result.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;
import com.fendatro.android.assetcontrol.helpers.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class GenericRepository<T> {

    protected Context context;
    protected Dao<T, Long> dao;
    private final OrmLiteSqliteOpenHelper helper;
    private Class<T> parameterClass;

    public GenericRepository(Context c, Class<T> parameterClass) {
        this.context = c;
        this.parameterClass = parameterClass;

        // OpenHelperManager hands back the same shared helper instance for every repository, so
        // all of them work on one database.
        helper = OpenHelperManager.getHelper(c, DatabaseHelper.class);

        // If getDao throws, the error is only printed and dao stays null.
        try {
            dao = helper.getDao(parameterClass);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the Android transaction directly: endTransaction commits only when
     * setTransactionSuccessful has run, so a failed createOrUpdate is rolled back.
     */
    public void save(final T item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransactionNonExclusive();

        try {
            dao.createOrUpdate(item);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All items are written in one ORMLite transaction, so a failing createOrUpdate rolls back the
     * whole list; an empty list writes nothing.
     */
    public void saveAll(final List<T> items) {
        try {
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T it : items) {
                        dao.createOrUpdate(it);
                    }
                    return null;
                }

            });
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<T> getAll() {
        List<T> res = null;
        try {
            res = dao.queryForAll();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return res;
    }

    public T findById(Long id) {
        T res = null;
        try {
            res = dao.queryForId(id);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * Looks the row up before deleting it, which costs two queries.
     */
    public void delete(Long id) {
        try {
            T entity = dao.queryForId(id);
            dao.delete(entity);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
    public void delete(T item) {
        try {
            dao.delete(item);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the entity's whole table in one statement without loading any rows.
     */
    public void deleteAll() {
        try {
            TableUtils.clearTable(dao.getConnectionSource(), parameterClass);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each item goes through delete(T), which catches its own SQLException, so one failed delete
     * is printed while the loop and the transaction carry on.
     */
    void deleteAll(final List<T> items) {
        try {
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T it : items) {
                        delete(it);
                    }
                    return null;
                }

            });
        } catch (java.sql.SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "" for a database null or for the literal text "null", otherwise the value cast to
     * String.
     */
    String getStringValueOrEmpty(Object[] values, int i) {
        return (values[i] != null && !values[i].equals("null"))? (String)values[i] : "";
    }

    /**
     * A null becomes 0, so a missing value reads the same as a stored 0.
     */
    long getLongValueOrEmpty(Object[] values, int i) {
        return (values[i] != null)? (Long)values[i] : 0;
    }

    int getIntValueOrEmpty(Object[] values, int i) {
        return (values[i] != null)? (Integer)values[i] : 0;
    }

    /**
     * True only for the string "1"; null, "0" or a numeric 1 all give false, so the column must be
     * read as text.
     */
    boolean getBooleanValueOrEmpty(Object[] values, int i) {
        return (values[i] != null && values[i].equals("1"));
    }

}
