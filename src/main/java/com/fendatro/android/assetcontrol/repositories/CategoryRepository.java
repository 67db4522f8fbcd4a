/*
 * Reads categories through the inherited dao, sorted by full_name ascending in every method: all
 * of them, only leaves, or the direct children of one parent. Errors are printed and returned as
 * null.
 */
package com.fendatro.android.assetcontrol.repositories;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.fendatro.android.assetcontrol.entities.Category;

import java.sql.SQLException;
import java.util.List;

public class CategoryRepository extends GenericRepository<Category> {
    public CategoryRepository(Context context) {
        super(context, Category.class);
    }

    public List<Category> getAllSorted() {
        try {
            return dao.queryBuilder()
                    .orderBy("full_name", true)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps only categories whose stored children_count is 0, so the result depends on that column
     * being kept current.
     */
    public List<Category> getChildlessSorted() {
        try {
            return dao.queryBuilder()
                    .orderBy("full_name", true)
                    .where().eq("children_count", 0)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only direct children match parent_id; grandchildren need another call with each child's id.
     */
    public List<Category> findByParent(long categoryId) {
        try {
            QueryBuilder<Category, Long> categoryLongQueryBuilder = dao.queryBuilder();
            categoryLongQueryBuilder.where().eq("parent_id", categoryId);
            categoryLongQueryBuilder.orderBy("full_name", true);
            return categoryLongQueryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
