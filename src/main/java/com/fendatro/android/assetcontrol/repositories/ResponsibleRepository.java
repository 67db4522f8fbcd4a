/*
 * Reads responsibles through the inherited dao and adds one query that returns every row in
 * display order.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.fendatro.android.assetcontrol.entities.Responsible;

import java.sql.SQLException;
import java.util.List;

public class ResponsibleRepository extends GenericRepository<Responsible> {
    public ResponsibleRepository(Context context) {
        super(context, Responsible.class);
    }

    /**
     * Ordered by surname, then name, as they are shown; null on a database error.
     */
    public List<Responsible> getAllSorted() {
        try {
            // Each orderBy adds a further sort key, so name only breaks ties. For example, two
            // entries with the same surname come back ordered by name.
            return dao.queryBuilder()
                    .orderBy("surname", true)
                    .orderBy("name", true)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
