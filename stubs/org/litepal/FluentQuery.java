/*
 * Stand-in for LitePal's query object returned by LitePal.where(...), written for this project:
 * runs the condition (Java field names as columns, "?" args bound) through ModelStore.
 */
package org.litepal;

import org.litepal.crud.ModelStore;

import java.util.List;

public class FluentQuery {
    private final String[] conditionAndArgs;

    FluentQuery(String[] conditionAndArgs) {
        this.conditionAndArgs = conditionAndArgs;
    }

    /** All matching rows in id order, as a mutable list. */
    public <T> List<T> find(Class<T> modelClass) {
        return ModelStore.query(modelClass, null, conditionAndArgs);
    }

    /** The matching row with the lowest id, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = ModelStore.query(modelClass, "1", conditionAndArgs);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
