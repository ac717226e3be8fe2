/*
 * Stores string key/value pairs for a hybrid app in an SQLite table, with one database per app id,
 * mirroring the web localStorage calls getItem, setItem, removeItem, clear and key. getInstance
 * keeps one shared helper and replaces it when asked for a different app id. Each operation opens
 * the database, runs its statement and closes the database again. setItem first calls getItem to
 * choose between update and insert.
 */
package com.valvabex.hybridframe.bridge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.JavascriptInterface;

import com.valvabex.hybridframe.base.LOG;

/**
 * web local storage callback, provide localstorage service, the interface to
 * achieve similar web 5
 * 
 */
public class PafLocalStorage extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "paf_local_storage.db";
	private static final int DATABASE_VERSION = 1;
	public static final String LOCALSTORAGE_TABLE_NAME = "local_storage_table";
	public static final String LOCALSTORAGE_ID = "_id";// 设置ID
	public static final String LOCALSTORAGE_VALUE = "value";

	/**
	 * A single table where _id holds the item key and is the primary key, so each key has at most
	 * one row; value may not be null.
	 */
	private static final String DICTIONARY_TABLE_CREATE = "CREATE TABLE "
			+ LOCALSTORAGE_TABLE_NAME + " (" + LOCALSTORAGE_ID
			+ " TEXT PRIMARY KEY, " + LOCALSTORAGE_VALUE + " TEXT NOT NULL);";
	private SQLiteDatabase database;
	private static PafLocalStorage mInstance = null;
	private static final String TAG = PafLocalStorage.class.getName();

	public static PafLocalStorage getInstance(String appId, Context context) {
		// The helper is rebuilt whenever the requested app id differs from the current one; for
		// app id "demo" the database file is "demopaf_local_storage.db". Only the application
		// context is passed on.
		if (mInstance == null || !(appId + DATABASE_NAME).equals(mInstance.getDatabaseName())) {
			mInstance = new PafLocalStorage(appId, context.getApplicationContext());
		}
		return mInstance;
	}

	private PafLocalStorage(String appId, Context context) {
		super(context, appId + DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DICTIONARY_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LOG.w(PafLocalStorage.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Any version change discards every stored item and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + LOCALSTORAGE_TABLE_NAME);
		onCreate(db);
	}


	/**
	 * js getItem method
	 * 
	 * @param key
	 * @return
	 */
	public String getItem(String key) {
		String result = null;
		LOG.d(TAG, "js getItem called");
		if (key != null) {
			database = getReadableDatabase();
			Cursor cursor = database.query(LOCALSTORAGE_TABLE_NAME, null, LOCALSTORAGE_ID + " = ?", new String[]{key}, null, null, null);
			if (cursor.moveToFirst()) {
				// The query passes no projection, so columns come back in table order and index 1
				// is the value column.
				result = cursor.getString(1);
			} 
			cursor.close(); 
			database.close();
		}
		return result;
	}

	/**
	 * js setItem method
	 */
	@JavascriptInterface
	public void setItem(String key, String value) {
		// Null keys or values are ignored, which keeps the NOT NULL value column satisfied.
		if (key != null && value != null) {
			// getItem decides whether a row already exists; it opens and closes its own handle
			// before the writable one is taken below.
			String result = getItem(key);
			database = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(LOCALSTORAGE_ID, key);
			values.put(LOCALSTORAGE_VALUE, value);
			if (result != null) {
				database.update(LOCALSTORAGE_TABLE_NAME, values, LOCALSTORAGE_ID + " = ?", new String[]{key});
			} else {
				database.insert(LOCALSTORAGE_TABLE_NAME, null, values);
			}
			database.close();
		}
	}

	/**
	 * js removeItem method
	 */
	public void removeItem(String key) {
		LOG.d(TAG, "js removeItem called");
		if (key != null) {
			database = getWritableDatabase();
			database.delete(LOCALSTORAGE_TABLE_NAME, LOCALSTORAGE_ID + " = ?", new String[]{key});
			database.close();
		}
		
	}
	
	/**
	 * js clear method
	 */
	public void clear() {
		LOG.d(TAG, "js removeItem called");
		database = getWritableDatabase();
		// A null where clause deletes every row.
		database.delete(LOCALSTORAGE_TABLE_NAME, null, null);
		database.close();
	}
	
	/**
	 * js key method
	 * 
	 * @param index
	 * @return
	 */
	public String key(String index) {
		LOG.d(TAG, "js key called");
		database = getWritableDatabase();
		String result = null;
		int id = 0;
		try {
			// A non-numeric index leaves id at 0, so the first row's key is returned.
			id = Integer.parseInt(index);
		} catch (Exception e) {
		}
		// LIMIT offset,1 picks the row at zero-based position id; for example, index "2" yields
		// the third key. There is no ORDER BY, so positions follow the order SQLite returns.
		String sql = "select " + LOCALSTORAGE_ID + " from " + LOCALSTORAGE_TABLE_NAME + "  limit " + id + ",1";
		Cursor cursor = database.rawQuery(sql, null);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
			cursor.close();
		}
		database.close();
		// An out-of-range index yields an empty string rather than null.
		if(result == null){
			result = "";
		}
		LOG.d(TAG, "js key " + id + " is result");
		return result;
	}
	
}
