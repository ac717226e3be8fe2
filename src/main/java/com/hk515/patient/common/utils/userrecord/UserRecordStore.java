/*
 * Stores general, doctor and city search histories as rows of user_record, one kind per column,
 * with newer rows getting higher _id values. Each save inserts a row that sets only its own
 * column. The general and doctor saves first prune old values so that at most 39 distinct ones
 * remain. Getters read newest first and drop empty and repeated values. The clear methods delete
 * every row holding a value of their column, then return what the matching getter finds
 * afterwards.
 */
package com.hk515.patient.common.utils.userrecord;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk515.patient.common.utils.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserRecordStore
{
    /**
     * Stays null if the package lookup in the constructor fails, and every database call here goes
     * through it via getDatabase.
     */
    private UserRecordHelper dbHelper;
    
    public UserRecordStore(Context context)
    {
        PackageManager manager = context.getPackageManager();
        try
        {
            // 生成数据库工具对象
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The app's versionCode serves as the schema version, so a higher code than the stored
            // one makes SQLiteOpenHelper call onUpgrade on open.
            dbHelper = new UserRecordHelper(context, info.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    public boolean saveKeyword(String keyword)
    {
        // Read before inserting; the list is newest first, distinct and non-empty, so indexes 39
        // and up hold the oldest values. With 42 distinct keywords, the values at indexes 41, 40
        // and 39 are deleted, leaving 39 before the new one is added.
        List<String> oldKeywordlist = getKeywords(Integer.MAX_VALUE);
        SQLiteDatabase db = getDatabase();
        // Recreates the table if it is missing, since onCreate runs only when the database file is
        // first created.
        if (!tableExists(db, "user_record")) dbHelper.onCreate(db);
        
        if (oldKeywordlist.size() >= 40)
        {
            for (int i = oldKeywordlist.size() - 1; i >= 39; i--)
            {
                if (!StringUtils.isEmpty(oldKeywordlist.get(i)))
                {
                    // Removes every row holding that keyword, including its older duplicates.
                    db.execSQL("delete from user_record where keywords = ?", new String[] { oldKeywordlist.get(i) });
                }
            }
            
        }
        ContentValues values = new ContentValues();
        values.put("keywords", keyword);
        // insert returns -1 on failure; the row's other columns stay null, and a repeated keyword
        // is inserted again and only filtered out when read.
        long rowId = db.insert("user_record", null, values);
        return rowId == -1 ? false : true;
        
    }
    
    /**
     * 功能：保存搜索城市历史
     * 
     * @param keyword 搜索字段
     */
    public boolean saveCityKeyword(String keyword)
    {
        // Neither prunes nor checks the table, so city history has no size cap.
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("city_keywords", keyword);
        long rowId = db.insert("user_record", null, values);
        return rowId == -1 ? false : true;
    }
    public boolean saveDocKeyword(String keyword)
    {
        // Applies the same 40-item pruning as saveKeyword to doc_keywords, but without the
        // table-existence check.
        List<String> oldKeywordlist = getDocKeywords(Integer.MAX_VALUE);
        SQLiteDatabase db = getDatabase();
        
        if (oldKeywordlist.size() >= 40)
        {
            for (int i = oldKeywordlist.size() - 1; i >= 39; i--)
            {
                if (!StringUtils.isEmpty(oldKeywordlist.get(i)))
                {
                    db.execSQL("delete from user_record where doc_keywords = ?", new String[] { oldKeywordlist.get(i) });
                }
            }
            
        }

        ContentValues values = new ContentValues();
        values.put("doc_keywords", keyword);
        long rowId = db.insert("user_record", null, values);
        return rowId == -1 ? false : true;

    }

    /**
     * 功能：获取城市搜索历史
     * 
     * @param limit 最大条数
     */
    public List<String> getCityKeywords(int limit)
    {
        SQLiteDatabase db = getDatabase();
        List<String> keywords = new ArrayList<String>();
        
        // The limit counts rows, not distinct values. If the 5 newest rows all came from
        // saveKeyword, limit 5 returns an empty list.
        Cursor cursor = db.rawQuery("select city_keywords from user_record order by _id desc limit ?", new String[] {
            Integer.toString(limit)
        });
        
        
        try
        {
            db.beginTransaction();
            while (cursor.moveToNext())
            {
                String keyword = cursor.getString(cursor.getColumnIndex("city_keywords"));
                // Rows written by the other saves hold null here and are skipped; for a repeated
                // keyword only its newest occurrence is kept, in its place.
                if (!StringUtils.isEmpty(keyword) && !keywords.contains(keyword))
                {
                    keywords.add(keyword);
                }
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
            
        }
        cursor.close();
        return keywords;
    }

    /**
     * 功能：获取历史搜索结果
     * 
     * @param limit 最大条数
     */
    public List<String> getDocKeywords(int limit) {
        SQLiteDatabase db = getDatabase();
        List<String> keywords = new ArrayList<String>();

        Cursor cursor = db.rawQuery("select doc_keywords from user_record order by _id desc limit ?", new String[]{
                Integer.toString(limit)
        });


        try {
            db.beginTransaction();
            while (cursor.moveToNext()) {
                String keyword = cursor.getString(cursor.getColumnIndex("doc_keywords"));
                if (!StringUtils.isEmpty(keyword) && !keywords.contains(keyword)) {
                    keywords.add(keyword);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();

        }
        cursor.close();
        return keywords;
    }

    public List<String> clearCityKeywords()
    {
        SQLiteDatabase db = getDatabase();
        // Reads every row, including the ones where this column is null.
        Cursor cursor = db.rawQuery("select city_keywords from user_record", null);
        try
        {
            db.beginTransaction();
            while (cursor.moveToNext())
            {
                String keyword = cursor.getString(cursor.getColumnIndex("city_keywords"));
                // Rows from the other saves give a null keyword here, and "= NULL" never matches
                // in SQL, so those rows and their histories survive.
                db.execSQL("delete from user_record where city_keywords = ?", new String[] { keyword });
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        // Re-reads after the deletions, which gives an empty list once every city value has been
        // removed.
        List<String> keywords = getCityKeywords(Integer.MAX_VALUE);
        cursor.close();
        return keywords;
    }
    /**
     * Follows the same pattern as clearCityKeywords, applied to doc_keywords.
     */
    public List<String> clearDocKeywords()
    {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery("select doc_keywords from user_record", null);
        try
        {
            db.beginTransaction();
            while (cursor.moveToNext())
            {
                String keyword = cursor.getString(cursor.getColumnIndex("doc_keywords"));
                db.execSQL("delete from user_record where doc_keywords = ?", new String[] { keyword });
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        List<String> keywords = getDocKeywords(Integer.MAX_VALUE);
        cursor.close();
        return keywords;
        
    }
    /**
     * 功能：获取历史搜索结果
     * 
     * @param limit 最大条数
     */
    public List<String> getKeywords(int limit)
    {
        SQLiteDatabase db = getDatabase();
        List<String> keywords = new ArrayList<String>();
        
        Cursor cursor = db.rawQuery("select keywords from user_record order by _id desc limit ?", new String[] {
            Integer.toString(limit)
        });
        
        
        try
        {
            db.beginTransaction();
            while (cursor.moveToNext())
            {
                String keyword = cursor.getString(cursor.getColumnIndex("keywords"));
                if (!StringUtils.isEmpty(keyword) && !keywords.contains(keyword))
                {
                    keywords.add(keyword);
                }
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
            
        }
        cursor.close();
        return keywords;
    }
    
    /**
     * 功能：清空历史搜索记录
     */
    public List<String> clearKeywords()
    {
        // Follows the same pattern as clearCityKeywords, applied to the general keywords column.
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery("select keywords from user_record", null);
        try
        {
            db.beginTransaction();
            while (cursor.moveToNext())
            {
                String keyword = cursor.getString(cursor.getColumnIndex("keywords"));
                db.execSQL("delete from user_record where keywords = ?", new String[] { keyword });
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        List<String> keywords = getKeywords(Integer.MAX_VALUE);
        cursor.close();
        return keywords;
    }
    
    /**
     * SQLiteOpenHelper keeps one open database and returns it again on later calls until close is
     * called.
     */
    protected SQLiteDatabase getDatabase()
    {
        return dbHelper.getWritableDatabase();
    }
    
    /**
     * 关闭数据库：创建本对象的界面销毁时调用
     */
    public void close()
    {
        dbHelper.close();
    }
    
    protected boolean tableExists(SQLiteDatabase db, String tableName)
    {
        // Returns false without querying when the name or database is null or the database is
        // closed.
        if (null == tableName || null == db || !db.isOpen()) { return false; }
        
        boolean result = false;
        String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
        // sqlite_master lists schema objects, so a matching table row gives a count of 1 when the
        // table exists.
        Cursor cursor = db.rawQuery(sql, new String[] { "table", tableName });
        if (null != cursor && cursor.moveToFirst())
        {
            int count = cursor.getInt(0);
            cursor.close();
            
            if (count <= 0) result = false;
            else result = true;
            return result;
        }
        return result;
    }
}
