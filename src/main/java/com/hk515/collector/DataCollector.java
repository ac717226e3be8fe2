/*
 * Keeps report records as JSON text rows in a local SQLite table and reads them back in insertion
 * order, at most maxCount per batch. Nothing is removed on read: only the id map handed to
 * removeReported deletes rows, so a batch that is never confirmed is returned again by the next
 * collect. All methods share one helper and lock on the single instance, so writes and a batch
 * read do not interleave.
 */
package com.hk515.collector;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk515.cache.ParamStore;
import com.hk515.collector.callback.ReportCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据采集器：report 把一条记录存入本地库，collect 按存入顺序取出一批交给上报方，
 * 上报成功后由 removeReported 删除，失败的记录留待下次上报。
 */
public class DataCollector {

    private static final String LIB_VERSION = "DataCollector_1.0.0";
    private static final String TABLE = "report_record";

    /**
     * volatile makes the double-checked locking in getInstance safe, so other threads never see a
     * partly built instance.
     */
    private static volatile DataCollector instance;

    private final SQLiteOpenHelper helper;

    private DataCollector(Context context) {
        // Version 1 with an empty onUpgrade, so an existing database keeps the table as first
        // created.
        helper = new SQLiteOpenHelper(context, "hk_data_collector.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT ids only grow, so ordering by _id gives insertion order even after
                // deletes.
                db.execSQL("CREATE TABLE " + TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static DataCollector getInstance(Context context) {
        if (instance == null) {
            synchronized (DataCollector.class) {
                if (instance == null) {
                    // Only the first caller's context is used, and its application context is
                    // kept, so the singleton holds no Activity.
                    instance = new DataCollector(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getLibVersion() {
        return LIB_VERSION;
    }

    /**
     * 记录一条数据
     *
     * @param type 上报类型（"1" 行为，"3" crash，"4" 开发日志）
     * @param data 参数，写入记录时与 reportType 并列
     */
    public synchronized void report(String type, ParamStore data) {
        JSONObject record = new JSONObject();
        try {
            // The record is flat: reportType sits beside every ParamStore entry at top level, and
            // an entry keyed "reportType" overwrites it because it is put later.
            record.put("reportType", type);
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.getValues().entrySet()) {
                    record.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // A value JSONObject rejects, such as a NaN double, drops the whole record without
            // writing anything.
            return;
        }
        ContentValues values = new ContentValues();
        values.put("content", record.toString());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 取出最早存入的至多 maxCount 条记录交给 callback；没有记录时调 onNoData
     */
    public void collect(int maxCount, ReportCallback callback) {
        // LinkedHashMap keeps row order; its keys are the _id values as text, which removeReported
        // uses as delete arguments.
        Map<String, Object> batch = new LinkedHashMap<>();
        JSONArray body = new JSONArray();
        synchronized (this) {
            // Oldest first with LIMIT maxCount: with ids 3, 5 and 9 and maxCount 2, the batch
            // holds 3 and 5; maxCount 0 yields no rows and onNoData, and in SQLite a negative
            // limit means no limit.
            Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_id", "content"},
                    null, null, null, null, "_id", String.valueOf(maxCount));
            try {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(1);
                    batch.put(String.valueOf(cursor.getLong(0)), content);
                    try {
                        // A row that isn't valid JSON is added as a plain string element, so one
                        // bad row doesn't lose the batch.
                        body.put(new JSONObject(content));
                    } catch (JSONException e) {
                        body.put(content);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // The callback runs after the lock is released, so a slow upload doesn't block report
        // calls from other threads.
        if (callback == null) {
            return;
        }
        if (batch.isEmpty()) {
            callback.onNoData();
        } else {
            callback.onBatchReady(batch, body.toString());
        }
    }

    /**
     * 删除已上报的记录
     *
     * @param batch collect 交出的一批记录
     */
    public synchronized void removeReported(Map<String, Object> batch) {
        if (batch == null || batch.isEmpty()) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction removes the whole batch or none of it; an id already gone just deletes
        // nothing.
        db.beginTransaction();
        try {
            for (String id : batch.keySet()) {
                db.delete(TABLE, "_id = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
