/*
 * Holds one DbHelper, opened at version 250, behind a lazily created shared instance; getInstance
 * opens the writable database on every call. Callers run SQL, insert, delete, update or raw
 * queries through it, then call close. Each write runs in its own transaction. Failures are
 * reported through DataReportManager, logged, and turned into a default return: -1 for insert and
 * delete, 0 for update, a null cursor for query. Because the database field is shared, one
 * caller's close affects all callers until the next getInstance reopens it.
 */
package com.hk515.patient.common.utils.userrecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.log.AppLogger;

/**
 * 对DbHelper进行CRUD
 * 在调用前访问getInstance进行打开 再访问关闭
 */
public class DbUtils {

	private static DbUtils instance;
	/**
	 * Null until open succeeds; every CRUD method uses it directly.
	 */
	private SQLiteDatabase database;
	private DbHelper dbHelper;

    public DbUtils(Context context){

        try{
			// Building the helper does not open the file; onCreate or onUpgrade run later, inside
			// open.
			dbHelper = new DbHelper(context, 250);
        }catch(Exception e){
            DataReportManager.getInstance().reportDeveloperTag("DB_BEGIN", "DbUtils初始化DbHelper异常："+e.getMessage().toString());
            AppLogger.logException("db error", e);
        }

    }

	/**
	 * DbUtils implements Singleton Pattern
	 */
	public static DbUtils getInstance(){
		if (instance == null) {
			instance = new DbUtils(BaseApplication.getInstance());
		}
		// Called on every getInstance, which reopens the database after an earlier close.
		instance.open();
		return instance;
	}

	public void execSql(String sql) {
		try {
			database.execSQL(sql);
		} catch (Exception e) {

			DataReportManager.getInstance().reportDeveloperTag("DB_BEGIN", "ACTION: DbUtils execSQL"+e.getMessage().toString());

			AppLogger.logException("db error", e);
		}
	}

	public long insert(String table, ContentValues values) {
		// Stays -1 when an exception is caught; otherwise it holds the row id returned by insert.
		long back = -1 ;
		try {
			database.beginTransaction();
			 back = database.insert(table, null, values);
			database.setTransactionSuccessful();
			database.endTransaction();

		} catch (Exception e) {

			DataReportManager.getInstance().reportDeveloperTag("DB_INSERT", "ACTION: DbUtils insert 数据库表：" + table + "插入数据库失败:" + e.getMessage().toString());
			AppLogger.logException("db error", e);
		}

		return back;
	}

	public long delete(String table, String whereClause, String[] whereArgs) {
		// Holds the number of deleted rows, or -1 if an exception was caught.
		long reuslt = -1;
		try {
			database.beginTransaction();
			try {
				reuslt = database.delete(table, whereClause, whereArgs);
				database.setTransactionSuccessful();
			} finally {
				// The finally block always ends the transaction; if delete threw, it was never
				// marked successful and is rolled back.
				database.endTransaction();
			}
		} catch (Exception e) {
			DataReportManager.getInstance().reportDeveloperTag("DB_DELET", "ACTION:DbUtils delete数据库表：" + table + "插入数据库失败:" + e.getMessage().toString());
			AppLogger.logException("db error", e);
		}
		return reuslt;
	}

	public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// A failure returns 0, the same value as an update that matched no rows.
		long back = 0 ;
		try {
			database.beginTransaction();
			try {
				back = database.update(table, values, whereClause, whereArgs);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}

		} catch (Exception e) {

			DataReportManager.getInstance().reportDeveloperTag("DB_INSERT", "ACTION:DbUtils update数据库表：" + table + "插入数据库失败:" + e.getMessage().toString());

			AppLogger.logException("db error", e);
		}

		return back;
	}

	public Cursor query(String sql, String[] selectionArgs) {

		Cursor cursor = null;
		try {
			// The caller owns the returned cursor and must close it, for example through
			// close(cursor); it is null on failure.
			cursor = database.rawQuery(sql, selectionArgs);

		} catch (Exception e) {
			String conditions = "";
			if (selectionArgs != null) {
				for (String arg : selectionArgs) {
					// The arguments are joined with no separator for the report.
					conditions += arg;
				}
			}

			DataReportManager.getInstance().reportDeveloperTag("DB_QURY", "ACTION:DbUtils query" + sql + "查询失败:" + e.getMessage().toString() + "条件：" + conditions);
			AppLogger.logException("db error", e);
		}
		return cursor;
	}

	/**
	 * open database
	 */
	public void open() {
		// Opens only when there is no database or it was closed. If getWritableDatabase throws,
		// the field keeps its previous value, which may be null or a closed database.
		if (database == null || !database.isOpen()) {
			try {
				database = dbHelper.getWritableDatabase();

				AppLogger.debug("DataBase Open");

			} catch (Exception e) {
				DataReportManager.getInstance().reportDeveloperTag("DB_BEGIN", "ACTION:DbUtils openDataBase打开数据库" + e.getMessage().toString());

			}

		}
	}

	/**
	 * close database
	 */
	public void close(Cursor cursor) {

		// Closes the shared database first, then the cursor, which may be null.
		if (database != null)
			database.close();
		if (cursor != null){
			cursor.close();
		}
		AppLogger.debug("DataBase Closed ！");
	}

}
