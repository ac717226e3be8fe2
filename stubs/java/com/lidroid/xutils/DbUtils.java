// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (xUtils 2 is not on Maven Central): a small
// object store over android.database.sqlite. As in xUtils, an entity's table is named after its
// class (dots turned into '_'), each non-static field of a simple type is a column of the same
// name (int, long, boolean, float, double, String and their boxes), a field "id" or "_id" is the
// primary key (auto-incremented when int/long), booleans are stored as 1/0. All values go to SQLite
// as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

    private final Context context;
    private final String dbName;
    private SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dbName = dbName;
    }

    public static synchronized DbUtils create(Context context) {
        DbUtils db = instances.get(DB_NAME);
        if (db == null) {
            db = new DbUtils(context, DB_NAME);
            instances.put(DB_NAME, db);
        }
        return db;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public synchronized boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName(entityType)});
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized long count(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return 0;
        }
        Cursor cursor = query("SELECT COUNT(*) FROM \"" + tableName(entityType) + "\"", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The matching rows as entities, or null when the entity's table does not exist yet. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return null;
        }
        String where = selector.getWhereSql();
        Cursor cursor = query("SELECT * FROM \"" + tableName(type) + "\"" + (where == null ? "" : " WHERE " + where),
                selector.getWhereArgs());
        try {
            List<T> result = new ArrayList<T>();
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        readColumn(cursor, index, field, entity);
                    }
                }
                result.add((T) entity);
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
    }

    /** Inserts every entity; an auto-increment id is written back into the entity. */
    public synchronized void saveBindingIdAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        if (allowTransaction) {
            db.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                createTableIfNotExist(entity.getClass());
                Field id = idField(entity.getClass());
                boolean autoId = id != null && isIntegral(id.getType());
                ContentValues values = new ContentValues();
                for (Field field : columns(entity.getClass())) {
                    if (!field.equals(id) || !autoId) {
                        putColumn(values, field, field.get(entity));
                    }
                }
                long rowId = db.insertOrThrow(tableName(entity.getClass()), null, values);
                if (autoId) {
                    if (id.getType() == int.class || id.getType() == Integer.class) {
                        id.set(entity, (int) rowId);
                    } else {
                        id.set(entity, rowId);
                    }
                }
            }
            if (allowTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (IllegalAccessException | RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                db.endTransaction();
            }
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            exec("DELETE FROM \"" + tableName(entityType) + "\"");
        }
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            exec("DROP TABLE \"" + tableName(entityType) + "\"");
        }
    }

    public void close() {
        synchronized (DbUtils.class) {
            if (instances.get(dbName) == this) {
                instances.remove(dbName);
            }
        }
        synchronized (this) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = null;
        }
    }

    private SQLiteDatabase db() {
        // Reopened when a caller goes on using an instance it closed.
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    private Cursor query(String sql, String[] args) throws DbException {
        if (debug) {
            Log.d("DbUtils", sql);
        }
        try {
            return db().rawQuery(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql) throws DbException {
        if (debug) {
            Log.d("DbUtils", sql);
        }
        try {
            db().execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void createTableIfNotExist(Class<?> type) throws DbException {
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        boolean first = true;
        for (Field field : columns(type)) {
            sql.append(first ? "" : ", ").append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field.equals(id)) {
                sql.append(isIntegral(id.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        exec(sql.append(')').toString());
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    private static boolean isIntegral(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /**
     * Only these Java types get a column here, so columns() silently leaves out any other field
     * (byte, short, char, java.util.Date, byte[] and the rest), and such a field is neither saved
     * nor read back. xUtils 2 instead maps those types to columns through its column converters.
     */
    private static String sqlType(Class<?> t) {
        if (isIntegral(t) || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static void putColumn(ContentValues values, Field field, Object v) {
        String name = field.getName();
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof Boolean) {
            values.put(name, (Boolean) v ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(name, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(name, ((Number) v).longValue());
        } else {
            values.put(name, v.toString());
        }
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(entity, null);
            }
        } else if (t == int.class || t == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else {
            field.set(entity, cursor.getString(index));
        }
    }
}
