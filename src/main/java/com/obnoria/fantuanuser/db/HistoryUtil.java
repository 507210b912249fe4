/*
 * Keeps search history in history_table through a lazily created singleton holding one writable
 * database. add moves a repeated text to the newest position, and getCacheList returns all texts
 * newest first. Other methods update a row by id, find the newest id for a text, delete one text
 * or clear the table.
 */
package com.obnoria.fantuanuser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtil {
    private SQLitehHelp sqLitehHelp;
    private String table_name = "history_table";
    public static HistoryUtil instance;
    private SQLiteDatabase db;

    private HistoryUtil(Context context) {
        sqLitehHelp = new SQLitehHelp(context);
        db = sqLitehHelp.getWritableDatabase();
    }

    public static HistoryUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (HistoryUtil.class) {
                if (instance == null) {
                    instance = new HistoryUtil(context);
                }
            }
        }
        return instance;
    }


    public void add(String content) {
        // Deleting old copies first keeps each text at most once through add. The new insert gets
        // a higher autoincrement id: re-adding "rice" after "noodles" makes "rice" come first in
        // getCacheList.
        if (isExistence(content)) {
            deleteCache(content);
        }
        ContentValues values = new ContentValues();
        values.put("createTime", System.currentTimeMillis() + "");
        values.put("content", content);
        values.put("expand", "");
        db.insert(table_name, "content", values);
    }

    /**
     * id is matched as a string against the id column. expand is reset to empty and createTime is
     * refreshed.
     */
    public void update(String id, String content) {
        ContentValues values = new ContentValues();
        values.put("createTime", System.currentTimeMillis() + "");
        values.put("content", content);
        values.put("expand", "");
        db.update(table_name, values, "id = ?", new String[]{id});
    }

    /**
     * 判断是否有这条数据
     */
    public boolean isExistence(String content) {
        Cursor c = db.query(table_name, new String[]{"id"}, "content = ?", new String[]{content}, null, null, null, null);
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        } else
            return false;
        return count <= 0 ? false : true;
    }

    /**
     * 获取缓存id
     */
    public int getCacheId(String content) {
        // Sorting by id DESC lets moveToFirst pick the newest matching row. -1 means no row holds
        // this text.
        Cursor c = db.query(table_name, new String[]{"id"}, "content = ?", new String[]{content}, null, null, "id DESC", null);
        int id = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getInt(c.getColumnIndex("id"));
            }
            c.close();
        } else
            return id;
        return id;
    }

    public void deleteCache(String content) {
        db.delete(table_name, "content = ?", new String[]{content});
    }

    /**
     * 获取本地所有数据
     */
    public List<String> getCacheList() {
        List<String> asList = new ArrayList<>();
        // Descending id gives newest first, because AUTOINCREMENT ids only grow.
        Cursor c = db.query(table_name, null, null, null, null, null, "id DESC");
        if (c != null) {
            while (c.moveToNext()) {
                asList.add(c.getString(c.getColumnIndex("content")));
            }
            c.close();
        }
        return asList;
    }

    //清空历史记录
    public void deleteCache() {
        db.delete(table_name, null, null);
    }
}
