/*
 * Checks the search-history store and the app-cache store, both backed by the database that
 * SQLitehHelp opens. Before each test, the two singleton instance fields are cleared, so
 * getInstance builds a fresh store for the current Robolectric application context instead of
 * reusing one bound to an earlier test's context.
 */
package com.obnoria.fantuanuser.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G1: the search-history and app-cache stores over the shared "history" database. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoresTest {
    private Context context;

    @Before
    public void freshStores() {
        context = RuntimeEnvironment.getApplication();
        HistoryUtil.instance = null;
        AppCacheUtil.instance = null;
    }

    @Test
    public void historyKeepsNewestFirstWithoutDuplicates() {
        HistoryUtil history = HistoryUtil.getInstance(context);
        // A keyword that was never added has id -1.
        assertEquals(-1, history.getCacheId("tea"));
        history.add("tea");
        history.add("cake");
        // Adding an existing keyword creates no second entry; it moves to the front, and its id
        // ends up greater than cake's, so the list order follows the id.
        history.add("tea");
        assertEquals(Arrays.asList("tea", "cake"), history.getCacheList());
        assertTrue(history.getCacheId("tea") > history.getCacheId("cake"));

        history.deleteCache("tea");
        assertEquals(Arrays.asList("cake"), history.getCacheList());
        // The no-argument overload empties the whole history.
        history.deleteCache();
        assertTrue(history.getCacheList().isEmpty());
    }

    @Test
    public void appCacheKeepsOneRowPerType() {
        AppCacheUtil cache = AppCacheUtil.getInstance(context);
        // A missing type reads as an empty string, not null.
        assertEquals("", cache.getCacheContent("city"));
        cache.updataAppCache("city", "first");
        cache.updataAppCache("city", "second");
        cache.updataAppCache("menu", "m");
        assertEquals("second", cache.getCacheContent("city"));
        assertEquals("m", cache.getCacheContent("menu"));
        // Counts the app_cache rows directly to prove that the second update replaced the first
        // row instead of adding one.
        android.database.Cursor c = new SQLitehHelp(context).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM app_cache WHERE type = ?", new String[]{"city"});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
