/*
 * Stand-in for the storage engine behind LitePal (org.litepal), written for this project: a small
 * working ORM on Android's SQLite. One database file ("litepal.db"), one table per model class
 * (created on first use), one column per stored field. Used by LitePal, FluentQuery and
 * LitePalSupport; app code does not call it directly.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps model classes to SQLite tables by reflection. query, delete and save all reach the database
 * through database(), which creates a class's table on first use from the fields columns()
 * collects. writeField and readField convert between field values and columns. open must run
 * first, or every call throws IllegalStateException.
 */
public final class ModelStore {
    private static final String TAG = "ModelStore";
    private static final String DB_NAME = "litepal.db";
    private static final String ID = "id";

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tablesReady = new HashSet<>();
    private static final Map<Class<?>, List<Field>> columnCache = new HashMap<>();

    private ModelStore() {
    }

    /** Opens (or reopens, for a new application instance) the one database file. */
    public static synchronized void open(Context context) {
        if (helper != null) {
            helper.close();
        }
        tablesReady.clear();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The database name and version are fixed here and onUpgrade does nothing. Real LitePal
        // takes both from litepal.xml and changes tables when the version rises.
        helper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created per model class on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Loads the rows matching conditionAndArgs[0] (field names as columns), bound to the rest. */
    public static synchronized <T> ArrayList<T> query(Class<T> type, String limit, String... conditionAndArgs) {
        SQLiteDatabase db = database(type);
        String where = null;
        String[] args = null;
        if (conditionAndArgs != null && conditionAndArgs.length > 0) {
            where = TextUtils.isEmpty(conditionAndArgs[0]) ? null : conditionAndArgs[0];
            args = Arrays.copyOfRange(conditionAndArgs, 1, conditionAndArgs.length);
        }
        ArrayList<T> result = new ArrayList<>();
        Cursor cursor = db.query(table(type), null, where, args, null, null, ID, limit);
        try {
            List<Field> fields = columns(type);
            int idIndex = cursor.getColumnIndexOrThrow(ID);
            while (cursor.moveToNext()) {
                T item = newInstance(type);
                ((LitePalSupport) item).setBaseObjId(cursor.getLong(idIndex));
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        readField(cursor, index, field, item);
                    }
                }
                result.add(item);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static synchronized int delete(Class<?> type, String... conditionAndArgs) {
        SQLiteDatabase db = database(type);
        if (conditionAndArgs == null || conditionAndArgs.length == 0 || TextUtils.isEmpty(conditionAndArgs[0])) {
            return db.delete(table(type), null, null);
        }
        return db.delete(table(type), conditionAndArgs[0],
                Arrays.copyOfRange(conditionAndArgs, 1, conditionAndArgs.length));
    }

    /** Inserts (id 0) or updates the object's row; returns the row id, or -1 on failure. */
    static synchronized long save(LitePalSupport model) {
        Class<?> type = model.getClass();
        SQLiteDatabase db = database(type);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                writeField(values, field, model);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        long id = model.getBaseObjId();
        try {
            if (id > 0) {
                if (db.update(table(type), values, ID + " = ?", new String[]{String.valueOf(id)}) > 0) {
                    return id;
                }
                // The row is gone: write it back under the same id.
                values.put(ID, id);
            }
            return db.insertOrThrow(table(type), null, values);
        } catch (SQLException e) {
            Log.e(TAG, "save failed for " + type.getName(), e);
            return -1;
        }
    }

    private static SQLiteDatabase database(Class<?> type) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!tablesReady.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            }
            // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a field added to a
            // model later gets no column. query then skips it, because getColumnIndex returns -1,
            // and save fails with the error logged. Real LitePal adds such columns through its
            // upgrade.
            db.execSQL(sql.append(')').toString());
            tablesReady.add(type);
        }
        return db;
    }

    private static String table(Class<?> type) {
        return "\"" + type.getSimpleName().toLowerCase(java.util.Locale.ROOT) + "\"";
    }

    /** Non-static, non-transient fields of storable types, from the class up to LitePalSupport. */
    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = columnCache.get(type);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null || ID.equalsIgnoreCase(field.getName())
                        || !names.add(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        columnCache.put(type, fields);
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static void writeField(ContentValues values, Field field, Object model) throws IllegalAccessException {
        String name = field.getName();
        Object value = field.get(model);
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Date) {
            values.put(name, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(name, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(name, ((Number) value).doubleValue());
        } else {
            values.put(name, (String) value);
        }
    }

    private static void readField(Cursor cursor, int index, Field field, Object model) {
        Class<?> t = field.getType();
        try {
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(model, null);
                }
            } else if (t == int.class || t == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(model, cursor.getLong(index) != 0);
            } else if (t == float.class || t == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (t == Date.class) {
                field.set(model, new Date(cursor.getLong(index)));
            } else {
                field.set(model, cursor.getString(index));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }
}
