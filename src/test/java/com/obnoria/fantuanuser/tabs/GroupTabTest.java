/*
 * Robolectric tests of the group-buy home tab, GroupFragment, driven through MainActivity with the
 * helpers inherited from TabsBase against the shared backend store. Each test fixes the inputs
 * first: the cached city, granted or denied permissions, the location system properties and extra
 * store records. It then launches the activity, waits for the lists to fill and checks the texts
 * shown and the intents started by clicks. State that outlives a test, such as the update version
 * in the store, is put back in an @After method.
 */
package com.obnoria.fantuanuser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ccys.qyuilib.util.SharedUtils;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.dialog.ShowAgreementDialog;
import com.obnoria.fantuanuser.fragment.GroupFragment;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A3 the group-buy home tab (the start tab). */
public class GroupTabTest extends TabsBase {

    /**
     * firstRunAgreementAndUpdateCheck raises the stored version to 2. Setting it back to 1 keeps
     * later tests on the shared store from meeting an update dialog.
     */
    @After
    public void restoreUpdateInfo() {
        backend.store.updateInfo.addProperty("versionCode", 1);
    }

    /** No city cached: the located city is looked up in the city list; without a fix the first city is taken. */
    @Test
    public void homeOfTheLocatedCity() {
        // Marks the agreement as already shown, so the first launch goes straight to the tab
        // without the agreement dialog of a first run.
        SharedUtils.setParam("isShowAgreement", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("amap.city", "重庆市");
        GroupFragment g = tab(launch(MainActivity.class, null), "main_life");
        // The located city's name is matched against the city list, giving city id 2. The home
        // then shows that city's three group buys, three banners and nine menu entries.
        RecyclerView list = rows(view(g, R.id.recycler_group), 3);
        assertEquals("重庆市", ((TextView) view(g, R.id.tv_address)).getText().toString());
        assertEquals("2", UserInfoCacheUtil.loadCityId());
        assertEquals(3, ((ViewPager) ((ViewGroup) view(g, R.id.top_banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(9, ((RecyclerView) view(g, R.id.recycler_menu)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("IMAX双人观影拼团", "老火锅四人套餐拼团", "温泉双人票拼团"), names(list, R.id.tv_goods_name));
        assertEquals(Arrays.asList("IMAX双人观影拼团", "老火锅四人套餐拼团"),
                names(rows(view(g, R.id.recycler_recommend), 2), R.id.tv_goods_name));

        // Location is now denied and storage granted, so the storage prompt is the one answered
        // below and no fix is available.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the cached city forces the lookup again; with no fix, the first city in the
        // list (成都市, id 1) is taken, which has five group buys.
        UserInfoCacheUtil.updateCity("", "");
        MainActivity main = launch(MainActivity.class, null);
        answerPermissions(main, false);
        g = tab(main, "main_life");
        rows(view(g, R.id.recycler_group), 5);
        assertEquals("成都市", ((TextView) view(g, R.id.tv_address)).getText().toString());
        assertEquals("1", UserInfoCacheUtil.loadCityId());
    }

    /** 推荐/距离/销量/评星 reorder page 1; load-more appends the next page of 10. */
    @Test
    public void sortsAndPaging() {
        // Ten extra copies raise the city's group buys from 5 to 15. Page 1 then holds 10 and page
        // 2 holds the remaining 5, the 15 rows awaited after the retry below.
        addGoodsCopies("2004", "烤肉拼团", 10);
        GroupFragment g = tab(main("1", "成都市"), "main_life");
        RecyclerView list = rows(view(g, R.id.recycler_group), 10);
        assertEquals(Arrays.asList("冒菜单人餐拼团", "亲子乐园双人票拼团", "川味双人套餐拼团"), names(list, R.id.tv_goods_name).subList(0, 3));
        // The row shows the group price, the struck price and the discount: 108.00 / 158.00 ≈
        // 0.684, shown to one decimal as 6.8折.
        assertTrue(texts(row(list, 2)).toString(), texts(row(list, 2)).containsAll(Arrays.asList("108.00", "￥158.00", "6.8折")));
        // a failed load-more keeps the list and is asked again for page 2
        SmartRefreshLayout refresh = view(g, R.id.refresh_layout);
        assertEquals("2", retriedPage("userHomeApi/spuVoQuery", "pageNum", refresh::autoLoadMore));
        rows(list, 15);
        assertTrue(list.isShown());

        ViewGroup tabs = view(g, R.id.tabView);
        // Tabs run 推荐, 距离, 销量, 评星 from index 0. A new sort reloads from page 1, so the 15 rows
        // drop back to 10.
        tabs.getChildAt(2).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(Arrays.asList("冒菜单人餐拼团", "网红果茶两杯拼团"), names(list, R.id.tv_goods_name).subList(0, 2));

        // The position and the location permission must be in place before the distance tab is
        // tapped, since that sort orders by distance from this point.
        System.setProperty("amap.lat", "30.5400");
        System.setProperty("amap.lon", "104.0700");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        tabs.getChildAt(1).performClick();
        idleUntil(() -> names(list, R.id.tv_goods_name).get(0).equals("城南烤肉四人拼团"));

        tabs.getChildAt(3).performClick();
        idleUntil(() -> !names(list, R.id.tv_goods_name).get(0).contains("烤肉"));
        tabs.getChildAt(0).performClick();
        idleUntil(() -> names(list, R.id.tv_goods_name).get(0).equals("冒菜单人餐拼团"));
        row(list, 0).performClick();
        Intent details = started(g.getActivity());
        assertEquals("GroupGoodsDetailsActivity", screen(details));
        assertEquals("2005", details.getStringExtra("id"));
    }

    @Test
    public void bannerTargets() {
        MainActivity main = main("1", "成都市");
        GroupFragment g = tab(main, "main_life");
        ViewPager pager = (ViewPager) ((ViewGroup) view(g, R.id.top_banner)).getChildAt(0);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        Set<String> targets = new TreeSet<>();
        // A ViewPager keeps only the current page and its neighbours as children. Each position is
        // made current and every child present is clicked; the TreeSet folds the repeats into the
        // five distinct targets.
        for (int p = 0; p < 5; p++) {
            pager.setCurrentItem(p, false);
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).performClick();
                Intent in = started(main);
                targets.add(screen(in) + " " + in.getStringExtra("id") + " " + in.getStringExtra("title"));
            }
        }
        assertEquals(new TreeSet<>(Arrays.asList("GroupGoodsDetailsActivity 2001 null", "ShopDetailsActivity 11 null",
                "SetMealDetailsActivity 3001 null", "SetMealDetailsActivity 4001 null", "WebActivity null 图文详情")), targets);
    }

    /** First run: the agreement, and the update check after the storage prompt; later runs: neither dialog. */
    @Test
    public void firstRunAgreementAndUpdateCheck() {
        // A version above the installed one makes the update check, reached after the storage
        // prompt, show its dialog.
        backend.store.updateInfo.addProperty("versionCode", 2);
        UserInfoCacheUtil.updateCity("成都市", "1");
        MainActivity main = launch(MainActivity.class, null);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowAgreementDialog);
        answerPermissions(main, true);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 1.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Clears the recorded dialogs so the final count sees only what the second launch shows.
        ShadowDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = launch(MainActivity.class, null);
        // Refusing storage gives the missing-permission toast, and the count below shows that
        // neither the agreement nor the update dialog appears.
        answerPermissions(main, false);
        idleUntil(() -> "没有获取到必要权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Reads the text of view id from each adapter position in order, so callers can compare whole
     * lists or prefixes.
     */
    private static java.util.List<String> names(RecyclerView r, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(r, i).findViewById(id)).getText().toString());
        }
        return out;
    }
}
