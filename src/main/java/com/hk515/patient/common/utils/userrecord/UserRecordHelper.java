/*
 * Opens the HK_USER_RECORD SQLite database and creates its single user_record table, with one
 * column per kind of search history plus an area id. The caller passes in the schema version.
 */
package com.hk515.patient.common.utils.userrecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserRecordHelper extends SQLiteOpenHelper
{
    
    public UserRecordHelper(Context context, int version)
    {
        super(context, "HK_USER_RECORD", null, version);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table user_record(_id integer primary key autoincrement,keywords text,doc_keywords text,areaId text, city_keywords text)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
     
    }
    
}
