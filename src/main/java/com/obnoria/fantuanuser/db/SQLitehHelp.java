/*
 * Opens the local SQLite database named history at schema version 1 and, on first creation, builds
 * the tables used by HistoryUtil and AppCacheUtil. Both tables have an autoincrement id, text
 * createTime and text content, plus an expand or type column.
 */
package com.obnoria.fantuanuser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLitehHelp extends SQLiteOpenHelper {

    public static final String DB_NAME = "history";
    private String HISTORY_TABLE = "CREATE TABLE " + "history_table" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, createTime TEXT, content TEXT, expand TEXT );";//历史记录

    private String APP_CACHE = "CREATE TABLE " + "app_cache" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, createTime TEXT, content TEXT, type TEXT );";//app缓存数据


    public SQLitehHelp(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HISTORY_TABLE);
        db.execSQL(APP_CACHE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
