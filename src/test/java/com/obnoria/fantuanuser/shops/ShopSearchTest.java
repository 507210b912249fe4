/*
 * Runs one search scenario on both ShopSearchActivity and GroupSearchActivity. The @Before seeds
 * ShopSeed's twelve shops, sets the cached city to theirs and grants location. typeKeywordAndPages
 * walks a type filter, a keyword search, paging and a refresh, while the other tests add a failed
 * load-more, a keyword extra without a position and an unreachable server. search types into the
 * input and fires the IME search action, as the keyboard would.
 */
package com.obnoria.fantuanuser.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.GroupSearchActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.activity.life.ShopSearchActivity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D3: shop search by type and keyword, with paging (ShopSearchActivity and its copy GroupSearchActivity). */
public class ShopSearchTest extends AppTest {

    @Before
    public void cityWithTwelveShops() {
        ShopSeed.ensure(backend.store);
        UserInfoCacheUtil.updateCity("宜宾市", ShopSeed.CITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The texts of the shop rows once the list holds n rows. */
    private static List<String> rows(Activity a, int n) {
        // Waits until the list holds exactly n rows, then returns every text in them.
        return texts(rows(a.findViewById(R.id.recycler), n));
    }

    private static void search(Activity a, String word) {
        EditText input = a.findViewById(R.id.et_input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A menu type, then a typed keyword (which drops the type), then every shop of the city page by page. */
    private Activity typeKeywordAndPages(Class<? extends Activity> screen) {
        // Type 7 lists the 6 sweets shops, each with no comments and a distance, and none of the
        // hotpot shops.
        Activity a = launch(screen, new Intent().putExtra("typeId", "7").putExtra("title", "饮品甜点"));
        List<String> sweets = rows(a, 6);
        assertTrue(sweets.toString(), sweets.containsAll(Arrays.asList("宜宾甜品7", "0条评论", "7.8km")));
        assertTrue(!sweets.toString().contains("火锅"));

        // Searching by keyword drops the type filter, so the hotpot shops appear; their seeded ids
        // all begin with 129.
        search(a, "火锅");
        assertTrue(rows(a, 6).toString().contains("宜宾火锅1"));
        ((RecyclerView) a.findViewById(R.id.recycler)).getChildAt(0).performClick();
        Intent details = started(a, ShopDetailsActivity.class);
        assertTrue(details.getStringExtra("id").startsWith("129"));

        // Clearing the input and searching with no keyword lists the whole city: a first page of
        // 10, then 12 after one load-more.
        a.findViewById(R.id.im_del).performClick();
        search(a, "");
        rows(a, 10);
        SmartRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        assertTrue(refresh.autoLoadMore());
        rows(a, 12);
        // The second load-more adds nothing, the footer shows its finished text and the list stays
        // at 12. A refresh returns it to the first page of 10.
        assertTrue(refresh.autoLoadMore());
        idleUntil(() -> texts(refresh).contains("加载完成"));
        rows(a, 12);
        assertTrue(refresh.autoRefresh());
        rows(a, 10);
        return a;
    }

    @Test
    public void shopSearchByTypeAndKeywordWithPaging() {
        Activity a = typeKeywordAndPages(ShopSearchActivity.class);
        // a failed load-more keeps the shops shown and asks for the same page again
        SmartRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        // The list is back on its first page after the refresh, so the retried load-more asks
        // again for page 2.
        assertEquals("2", retriedPage("userHomeApi/shopInfoQuery", "pageNum", () -> assertTrue(refresh.autoLoadMore())));
        // The failure leaves all 12 shops in place and the list still shown.
        assertTrue(rows(a.findViewById(R.id.recycler), 12).isShown());
    }

    @Test
    public void groupSearchByTypeAndKeywordWithPaging() {
        typeKeywordAndPages(GroupSearchActivity.class);
    }

    @Test
    public void keywordExtraWithoutPositionAndAnEmptySearch() {
        // With this property set, no position is available, so the rows show 0m as their distance.
        // The finally block clears it for other tests.
        System.setProperty("amap.error", "12");
        try {
            // The keyword extra fills the input and searches at once, before anything is typed.
            Activity a = launch(GroupSearchActivity.class, new Intent().putExtra(GroupSearchActivity.KEYWOED_KEY, "甜品"));
            assertEquals("甜品", ((EditText) a.findViewById(R.id.et_input)).getText().toString());
            assertTrue(rows(a, 6).contains("0m"));
            search(a, "没有这家店");
            // A keyword that matches nothing shows the empty-state text instead of rows.
            idleUntil(() -> texts(a.getWindow().getDecorView()).contains("暂无数据"));
        } finally {
            System.clearProperty("amap.error");
        }
    }

    @Test
    public void unreachableServerShowsTheRetryState() {
        // No server answers at this address, so the first load fails; the screen shows its retry
        // text and the network-error toast.
        Api.HOST = "http://127.0.0.1:9/riceBallLive/";
        Activity b = launch(ShopSearchActivity.class, null);
        idleUntil(() -> texts(b.getWindow().getDecorView()).contains("网络连接失败，点击重试"));
        assertEquals(b.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());
    }
}
