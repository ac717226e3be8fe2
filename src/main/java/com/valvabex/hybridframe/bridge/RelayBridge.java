/*
 * Stores string key/value pairs in one SQLite table so the data outlives the process. Each public
 * method opens the database through the helper, runs one query or statement, and closes it before
 * returning; the database field only holds the handle for the current call. setItem uses getItem
 * to choose between update and insert. getKey reads a key by row offset.
 */
package com.valvabex.hybridframe.bridge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.JavascriptInterface;

import com.valvabex.hybridframe.log.Logger;

/**
 * Used by WebView
 */
public class RelayBridge extends SQLiteOpenHelper {

    private static final String logTag = RelayBridge.class.getName();

    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase database;

    /**
     * The path is joined to the file name with no separator added, so it must end in one, e.g.
     * "/data/x/" gives "/data/x/paf_local_storage.db".
     */
    public RelayBridge(String path, Context context) {
        super(context, path + "paf_local_storage.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE local_storage_table (_id TEXT PRIMARY KEY, value TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn(RelayBridge.class.getName(), "Upgrading database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // Any version change drops the table and recreates it empty, so every stored pair is lost.
        db.execSQL("DROP TABLE IF EXISTS local_storage_table");
        onCreate(db);
    }

    public String getItem(String key) {
        Logger.debug(logTag, "js getItem called");
        String value = null;
        if (key != null) {
            database = getReadableDatabase();
            // A null projection returns every column in table order, so cursor index 1 is the
            // value column.
            Cursor cursor = database.query("local_storage_table", null, "_id = " + "?", new String[]{key}, null, null, null);
            if (cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
            cursor.close();
            database.close();
        }
        return value;
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        // A null key or value makes the call do nothing.
        if (key != null && value != null) {
            // getItem opens and closes its own readable handle, so this lookup must finish before
            // the writable handle is taken; a non-null result means the key exists, and an update
            // is used instead of an insert so _id stays unique.
            String temp = getItem(key);
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_id", key);
            values.put("value", value);
            if (temp != null) {
                database.update("local_storage_table", values, "_id = ?", new String[]{key});
            } else {
                database.insert("local_storage_table", null, values);
            }
            database.close();
        }
    }

    public void removeItem(String key) {
        Logger.debug(logTag, "js removeItem called");
        if (key != null) {
            database = getWritableDatabase();
            database.delete("local_storage_table", "_id = ?", new String[]{key});
            database.close();
        }
    }

    public void clear() {
        Logger.debug(logTag, "js removeItem called");
        database = getWritableDatabase();
        database.delete("local_storage_table", null, null);
        database.close();
    }

    public String getKey(String index) {
        Logger.debug(logTag, "js key called");
        String key = "";
        database = getWritableDatabase();
        Cursor c = null;

        int i = 0;
        try {

            // A non-numeric index leaves i at 0, so the first row's key is returned; an offset
            // past the last row leaves key as "".
            i = Integer.parseInt(index);

        } catch (Exception e) {

        }

        String sql = "select _id from local_storage_table  limit " + i + ",1";

        c = database.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                key = c.getString(0);
            }
            c.close();
        }
        database.close();
        if (key == null) {
            key = "";
        }
        Logger.debug(logTag, "js key " + i + " is result");

        return key;
    }
}
