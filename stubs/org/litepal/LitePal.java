/*
 * Stand-in for LitePal's static entry point org.litepal.LitePal, written for this project: a small
 * working ORM on Android's SQLite (engine in org.litepal.crud.ModelStore). Only the members the
 * app calls: initialize, find, findAll, where, deleteAll.
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.ModelStore;

import java.util.List;

public class LitePal {

    private LitePal() {
    }

    public static void initialize(Context context) {
        ModelStore.open(context);
    }

    /** The row with this id, or null when there is none. */
    public static <T> T find(Class<T> modelClass, long id) {
        if (id <= 0) {
            return null;
        }
        List<T> rows = ModelStore.query(modelClass, "1", "id = ?", String.valueOf(id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every row in id order, as a mutable list. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelStore.query(modelClass, null);
    }

    /** conditionAndArgs[0] is the condition on field names, e.g. "mWidgetType = ?"; the rest are its args. */
    public static FluentQuery where(String... conditionAndArgs) {
        return new FluentQuery(conditionAndArgs);
    }

    /** Deletes the matching rows (all rows without a condition); returns how many were deleted. */
    public static int deleteAll(Class<?> modelClass, String... conditionAndArgs) {
        return ModelStore.delete(modelClass, conditionAndArgs);
    }
}
