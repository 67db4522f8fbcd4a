/*
 * Manages a tree of Location rows, up to three levels deep. Rows are linked by parent_id and
 * labelled with a full_name path such as "A > B > C". Most finders query the dao directly.
 * insertAndGetLocations and findById with searchCache read an in-memory list of every row held
 * through a SoftReference. The garbage collector may drop that list, and the code reloads it
 * whenever it is missing or empty. Each create, and updateChildrenCount, replace the list through
 * refreshCache so later cache lookups see the change. Query failures are printed and give null or
 * a fallback instead of an exception.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.fendatro.android.assetcontrol.entities.Location;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocationRepository extends GenericRepository<Location> {

    /**
     * Starts as an empty list, so the first cache lookup loads every row. While the table is
     * empty, every lookup reloads it.
     */
    private SoftReference<List<Location>> cache = new SoftReference<>(new ArrayList<Location>());

    public LocationRepository(Context context) {
        super(context, Location.class);
    }

    /**
     * Passing -1 selects the branch that also requires valid rows; the id filter then excludes
     * only a row whose id is -1.
     */
    public List<Location> findByLevel(int level) {
        return findByLevelAndLocation(level, -1);
    }

    /**
     * locationId names one row to leave out of the result. When it is not -1, invalid rows are
     * included too, because the valid filter is applied only in the -1 branch. Results are sorted
     * by full_name ascending; null on failure.
     */
    public List<Location> findByLevelAndLocation(int level, long locationId) {
        List<Location> list = null;
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            if (locationId == -1) {
                queryBuilder.where()
                        .eq("level", level).and()
                        .ne("id", locationId).and()
                        .eq("valid", true);
            } else {
                queryBuilder.where()
                        .eq("level", level).and()
                        .ne("id", locationId);
            }
            queryBuilder.orderBy("full_name", true);

            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Wraps the lookup by id in a list holding zero or one row, or returns null on failure.
     */
    public List<Location> findSingleList(long id) {
        List<Location> list = null;
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("id", id);

            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Location> findByParent(long parentLocationId) {
        return findByParent(parentLocationId, false);
    }

    /**
     * Both branches keep only valid children sorted by full_name. With showAll set, children with
     * negative ids are also left out.
     */
    public List<Location> findByParent(long parentLocationId, boolean showAll) {
        List<Location> list = null;
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            if (showAll) {
                queryBuilder.where()
                        .eq("parent_id", parentLocationId).and()
                        .eq("valid", true).and()
                        .ge("id", 0);

            } else {
                queryBuilder.where()
                        .eq("parent_id", parentLocationId).and()
                        .eq("valid", true);
            }
            queryBuilder.orderBy("full_name", true);

            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * First row whose epc matches exactly; null when none matches or the query fails.
     */
    public Location findByEpc(String epc) {
        Location location = null;
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            Where<Location, Long> whereLocation = queryBuilder.where();
            whereLocation.eq("epc", epc);

            location = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Leaves out negative ids but includes invalid rows, sorted by full_name.
     */
    public List<Location> getAllSorted() {
        List<Location> locations = null;
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().ge("id", 0);
            queryBuilder.orderBy("full_name", true);
            locations = queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return locations;
    }

    /**
     * Finds or creates each level in turn, searching each level under the one above, and returns
     * the deepest location it resolved. A level is skipped when its name is empty or the level
     * above was not resolved. For example, names ("A", "", "C") resolve only A and return it, and
     * C is never created. An existing match is reused; otherwise a valid row is created with the
     * next free id and a full path built from the given names.
     */
    public Location insertAndGetLocations(String level1Name, String level2Name, String level3Name) {
        Location level1location = null,
                level2location = null,
                level3location = null;
        try {
            if (!TextUtils.isEmpty(level1Name)) {
                level1location = getFromCacheLevelOne(level1Name);
                if (level1location == null) {
                    level1location = new Location();

                    // The id is the highest stored id plus one, so each create must finish before
                    // the next call to getNextLocationId, as the three levels here do.
                    level1location.setId(getNextLocationId());
                    level1location.setName(level1Name);
                    level1location.setFullname(level1Name);
                    level1location.setLevel(1);
                    level1location.setParentId(0);
                    level1location.setValid(true);

                    dao.create(level1location);
                    // Reloads the cache so later lookups find this row in memory.
                    refreshCache();
                }
            }

            if (!TextUtils.isEmpty(level2Name) && level1location != null) {
                level2location = getFromCacheByParent(level2Name, level1location.getId());
                if (level2location == null) {
                    level2location = new Location();

                    level2location.setId(getNextLocationId());
                    level2location.setName(level2Name);
                    level2location.setFullname(level1Name + " > " + level2Name);
                    level2location.setLevel(2);
                    level2location.setParentId(level1location.getId());
                    level2location.setValid(true);

                    dao.create(level2location);
                    refreshCache();
                }
            }

            if (!TextUtils.isEmpty(level3Name) && level2location != null) {
                level3location = getFromCacheByParent(level3Name, level2location.getId());
                if (level3location == null) {
                    level3location = new Location();

                    level3location.setId(getNextLocationId());
                    level3location.setName(level3Name);
                    level3location.setFullname(level1Name + " > " + level2Name + " > " + level3Name);
                    level3location.setLevel(3);
                    level3location.setParentId(level2location.getId());
                    level3location.setValid(true);

                    dao.create(level3location);
                    refreshCache();
                }
            }
        } catch (SQLException e) {
            // An exception stops the remaining levels; the deepest level resolved so far is still
            // returned below.
            e.printStackTrace();
        }

        if (level3location != null) {
            return level3location;
        }
        if (level2location != null) {
            return level2location;
        }
        return level1location;
    }

    /**
     * Highest stored id plus one, 1 for an empty table, 0 when the query fails.
     */
    private long getNextLocationId() {
        long value;
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false);
            Location location = queryBuilder.queryForFirst();
            value = (location == null ? 1 : location.getId() + 1);
        } catch (SQLException e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Highest id wins; null for an empty table or on failure.
     */
    public Location getLastLocation() {
        Location location = null;
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("id", false);
            location = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Strictly greater than minId, e.g. minId 10 returns ids from 11 up, in no set order; null on
     * failure.
     */
    public List<Location> findLocationsGreaterThan(long minId) {
        List<Location> list = null;
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            Where<Location, Long> where = queryBuilder.where();
            where.gt("id", minId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A correlated subquery sets each row's children_count to the number of rows whose parent_id
     * is its id, so leaves get 0. refreshCache runs after the catch, so the cache is reloaded even
     * when the update fails.
     */
    public void updateChildrenCount() {
        try {
            dao.executeRawNoArgs("UPDATE Location " +
                    "SET children_count =  " +
                    "(SELECT COUNT(1) FROM Location L WHERE L.parent_id = Location.id)");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        refreshCache();
    }

    /**
     * Scans the cached list linearly for the id. When searchCache is false, or the id is not
     * cached, it falls back to the parent class's database lookup. A cache hit returns the cached
     * object itself, so changes made to it show in later cache hits until the next reload.
     */
    public Location findById(long locationId, boolean searchCache) {
        Location location = null;
        if (searchCache) {
            List<Location> locations = cache.get();
            if (locations == null || locations.isEmpty()) {
                locations = refreshCache();
            }
            for (Location loc : locations) {
                if (loc.getId() == locationId) {
                    location = loc;
                    break;
                }
            }
        }
        return location != null ? location : super.findById(locationId);
    }

    /**
     * Needs an exact name match at level 1. On a cache miss the same condition is queried in the
     * database, which finds rows added since the last reload. Returns null when neither has it or
     * the query fails.
     */
    private Location getFromCacheLevelOne(String name) {
        List<Location> locations = cache.get();
        if (locations == null || locations.isEmpty()) {
            locations = refreshCache();
        }
        for (Location loc : locations) {
            if (loc.getName().equals(name) && loc.getLevel() == 1) {
                return loc;
            }
        }
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("name", name).and().eq("level", 1);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Names are matched only within one parent, so the same name under two parents resolves to two
     * different rows. A cache miss falls back to the same query in the database.
     */
    private Location getFromCacheByParent(String name, long parentId) {
        List<Location> locations = cache.get();
        if (locations == null || locations.isEmpty()) {
            locations = refreshCache();
        }
        for (Location loc : locations) {
            if (loc.getName().equals(name) && loc.getParentId() == parentId) {
                return loc;
            }
        }
        try {
            QueryBuilder<Location, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("name", name).and().eq("parent_id", parentId);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the list it caches, so a caller need not read the soft reference again; an empty
     * list when the reload fails.
     */
    private List<Location> refreshCache() {
        // When getAll gives null, the soft reference holds null, so the next lookup finds no list
        // and reloads again.
        List<Location> locations = getAll();
        cache = new SoftReference<>(locations);
        return locations != null ? locations : new ArrayList<>();
    }
}
