/*
 * Stores text content per type string in the app_cache table, as a lazily created singleton that
 * opens the writable database once and keeps it. updataAppCache uses hasCache to decide between
 * updating the existing rows for a type and inserting a new one, and getCacheContent reads the
 * text back.
 */
package com.obnoria.fantuanuser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AppCacheUtil {
    private SQLitehHelp sqLitehHelp;
    private String table_name = "app_cache";
    /**
     * Set once by getInstance, so the Context passed on the first call decides which database is
     * opened.
     */
    public static AppCacheUtil instance;
    private SQLiteDatabase db;

    private AppCacheUtil(Context context) {
        sqLitehHelp = new SQLitehHelp(context);
        db = sqLitehHelp.getWritableDatabase();
    }

    public static AppCacheUtil getInstance(Context context) {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AppCacheUtil.class) {
                if (instance == null) {
                    instance = new AppCacheUtil(context);
                }
            }
        }
        return instance;
    }

    public void updataAppCache(String type, String content) {
        if (hasCache(type)) {
            update(type, content);
        } else {
            ContentValues values = new ContentValues();
            // createTime is stored as text holding epoch milliseconds.
            values.put("createTime", System.currentTimeMillis() + "");
            values.put("content", content);
            values.put("type", type);
            db.insert(table_name, "content", values);
        }
    }

    public void update(String type, String content) {
        ContentValues values = new ContentValues();
        values.put("createTime", System.currentTimeMillis() + "");
        values.put("content", content);
        values.put("type", type);
        // Rewrites every row with this type and refreshes createTime each time.
        db.update(table_name, values, "type = ?", new String[]{type});
    }

    /**
     * 判断是否有这条数据
     */
    public boolean hasCache(String type) {
        Cursor c = db.query(table_name, new String[]{"type"}, "type = ?", new String[]{type}, null, null, "id DESC", null);
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        } else
            return false;
        return count <= 0 ? false : true;
    }

    /**
     * 获取本地缓存的数据
     */
    public String getCacheContent(String type) {
        Cursor c = db.query(table_name, null, "type = ?", new String[]{type}, null, null, null);
        String content = "";
        if (c != null) {
            // If several rows share the type, the loop keeps the last row's content. With no match
            // the result is the empty string.
            while (c.moveToNext()) {
                content = c.getString(c.getColumnIndex("content"));
            }
            c.close();
        }
        return content;
    }

}
