/*
 * Exercises ShopDetailsActivity against the in-process backend: the header, the set-meal and
 * comment tab pages with their load-more paging, collecting, the call and navigation buttons down
 * into NavigationActivity, and scanned order codes. open waits until the shop name shows, so the
 * details reply has arrived before a test taps anything. page finds a tab's list through the
 * fragment manager and waits for its rows, and click idles after a tap so started activities,
 * toasts and dialogs can be read. Tests that need the paged shop or the seeded set meal call
 * ShopSeed.ensure first.
 */
package com.obnoria.fantuanuser.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.SetMealDetailsActivity;
import com.obnoria.fantuanuser.activity.index.QyRCodeActivity;
import com.obnoria.fantuanuser.activity.life.ComplaintActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;
import com.obnoria.fantuanuser.activity.personal.SetmealOrderDetailsActivity;
import com.obnoria.fantuanuser.backend.Json;
import com.obnoria.fantuanuser.map.NavigationActivity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D1: the shop details screen, its set-meal and comment tabs, collect, call, navigate and scan. */
public class ShopDetailsTest extends AppTest {

    private ShopDetailsActivity open(String shopId, String name) {
        ShopDetailsActivity a = launch(ShopDetailsActivity.class, new Intent().putExtra("id", shopId));
        // The name appears only after the details load, so header reads before this wait could see
        // empty views.
        idleUntil(() -> texts(a.findViewById(R.id.shop_name)).contains(name));
        return a;
    }

    /** The list of tab page (0 set meals, 1 comments), once it has rows. */
    private static RecyclerView page(ShopDetailsActivity a, int page, int rows) {
        RecyclerView list = a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.recycler);
        // Waits for both the exact item count and at least one laid-out child, because callers
        // read children and the adapter can hold rows before any are drawn.
        idleUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    private static void click(View v) {
        v.performClick();
        idleUntil(() -> true);
    }

    @Test
    public void showsHeaderSetMealsAndComments() {
        ShopDetailsActivity a = open("11", "川味小馆");
        List<String> header = texts(a.findViewById(R.id.app_bar_layout));
        // The rating and its unit sit in separate views, so they are matched as separate texts.
        assertTrue(header.toString(), header.containsAll(Arrays.asList("09:00-22:00", "8.8", "折", "川菜",
                "免费停车", "成都市锦江区春熙路88号")));
        assertTrue(texts(page(a, 0, 2)).containsAll(Arrays.asList("川味四人超值套餐", "川味双人套餐", "168.00")));
        // other tests may review this shop too: the newest of its comments comes first
        JsonObject newest = null;
        int count = 0;
        for (JsonObject c : Json.objects(backend.store.comments)) {
            if ("11".equals(Json.str(c, "shopId"))) {
                count++;
                newest = newest == null || Json.str(c, "createTime").compareTo(Json.str(newest, "createTime")) > 0 ? c : newest;
            }
        }
        // The first comment page holds at most 10 rows: with 3 comments the page waits for 3 rows,
        // with 14 it waits for 10. The newest comment must be in row 0.
        assertTrue(texts(page(a, 1, Math.min(count, 10)).getChildAt(0)).contains(Json.str(newest, "content")));

        // Row 1 is the second set meal; its id, 3002, must travel in the started intent.
        page(a, 0, 2).getChildAt(1).performClick();
        Intent meal = shadowOf(a).getNextStartedActivity();
        assertEquals(SetMealDetailsActivity.class.getName(), meal.getComponent().getClassName());
        assertEquals("3002", meal.getStringExtra("id"));
    }

    @Test
    public void pullUpPagesTheShownTabAndMissingContactsAreRefused() {
        ShopSeed.ensure(backend.store);
        ShopDetailsActivity a = open(ShopSeed.PAGED_SHOP, "翻页小店");
        SmartRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        // Both tabs fill their first page of 10 at load, before either tab is shown.
        RecyclerView meals = page(a, 0, 10);
        RecyclerView comments = page(a, 1, 10);
        // a failed load-more of either tab asks for the same page again
        assertEquals("2", retriedPage("userHomeApi/spuVoQuery", "pageNum", () -> assertTrue(refresh.autoLoadMore())));
        idleUntil(() -> meals.getAdapter().getItemCount() == 12);
        assertEquals(10, comments.getAdapter().getItemCount());

        ((ViewGroup) a.findViewById(R.id.tabView)).getChildAt(1).performClick();
        // With the comment tab selected, load-more now goes to the comment query, and the meals
        // stay at their 12 rows.
        assertEquals("2", retriedPage("userHomeApi/commentQuery", "pageNum", () -> assertTrue(refresh.autoLoadMore())));
        idleUntil(() -> comments.getAdapter().getItemCount() == 12);
        assertEquals(12, meals.getAdapter().getItemCount());
        // Once all 12 rows of each tab are in, the footer shows its finished text.
        assertTrue(texts(refresh).contains("加载完成"));

        // The paged shop has no phone and no position, so both taps end in a toast instead of a
        // dialog or a new screen.
        click(a.findViewById(R.id.call_phone));
        assertEquals("未获取到商家联系方式", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.tv_navigation));
        assertEquals("商铺未设置定位信息", ShadowToast.getTextOfLatestToast());

        // a shop whose details failed to load refuses the same taps
        ShopDetailsActivity missing = launch(ShopDetailsActivity.class, new Intent().putExtra("id", "0"));
        idleUntil(() -> "店铺不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(missing.findViewById(R.id.call_phone));
        assertEquals("未获取到商家联系方式", ShadowToast.getTextOfLatestToast());
        click(missing.findViewById(R.id.tv_navigation));
        assertEquals("商铺未设置定位信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectAndUncollectNeedALogin() {
        ShopDetailsActivity guest = open("12", "欢乐亲子乐园");
        // A guest's tap opens the login screen instead of changing any collection.
        click(guest.findViewById(R.id.im_collection));
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        String userId = loginAs("13900001201").getId();
        ShopDetailsActivity a = open("12", "欢乐亲子乐园");
        ImageView icon = a.findViewById(R.id.im_collection);
        click(icon);
        // The icon changes only after the backend replies, so the test polls the drawable's source
        // resource instead of asserting at once.
        idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_collected);
        assertTrue(collected(userId, "12"));
        click(icon);
        idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_collect);
        assertFalse(collected(userId, "12"));

        click(a.findViewById(R.id.im_report));
        Intent complaint = shadowOf(a).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        assertEquals("12", complaint.getStringExtra("id"));
    }

    /**
     * A row counts only with matching user, object id and type "shop", so a collection of another
     * kind with the same id is not mistaken for this one.
     */
    private static boolean collected(String userId, String shopId) {
        for (JsonObject c : Json.objects(backend.store.collections)) {
            if (userId.equals(Json.str(c, "userId")) && shopId.equals(Json.str(c, "objId"))
                    && "shop".equals(Json.str(c, "type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void callsTheShopAndNavigatesToIt() {
        // Granting these up front lets the call button go straight to its confirm dialog and the
        // map to its location, with no permission prompt in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShopDetailsActivity a = open("11", "川味小馆");
        click(a.findViewById(R.id.call_phone));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打 028-85551234", shadowOf(call).getMessage().toString());
        // Confirming starts ACTION_CALL with a tel: URI built from the same number the dialog
        // showed.
        click(call.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:028-85551234", dial.getDataString());

        click(a.findViewById(R.id.tv_navigation));
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), nav.getComponent().getClassName());
        // The navigation screen is launched from the very intent the shop screen started, so it
        // sees exactly the extras that screen passed.
        NavigationActivity map = launch(NavigationActivity.class, nav);
        assertEquals("成都市锦江区春熙路88号", ((TextView) map.findViewById(R.id.tv_dizhi)).getText().toString());
        CameraPosition shop = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition();
        // The camera opens on the shop at zoom 17; after idling, the current-location button moves
        // it to a different latitude (30.572 against 30.5745), which tells the two positions
        // apart.
        assertEquals(30.5745, shop.target.latitude, 1e-9);
        assertEquals(17f, shop.zoom, 0f);
        idleUntil(() -> true);
        click(map.findViewById(R.id.im_current_loaction));
        assertEquals(30.572, ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-9);

        // Installing a package under this name makes the Gaode choice start its route URI. No
        // Baidu package is installed, so that choice ends in the not-installed toast.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(map.getPackageManager()).installPackage(amap);
        click(map.findViewById(R.id.tv_daohang_but));
        Dialog choices = ShadowDialog.getLatestDialog();
        click(choices.findViewById(R.id.tv_gaode));
        Intent route = shadowOf(map).getNextStartedActivity();
        // The route URI carries the shop's latitude and longitude and the URL-encoded address as
        // the destination.
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?")
                && route.getDataString().contains("dlat=30.5745&dlon=104.0632&dname=" + Uri.encode("成都市锦江区春熙路88号")));
        click(map.findViewById(R.id.tv_daohang_but));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidu));
        assertEquals("你的手机中未安装百度地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedOrderCodeOpensTheOrder() {
        ShopSeed.ensure(backend.store);
        loginAs("13900001202");
        HashMap<String, String> buy = new HashMap<>();
        buy.put("num", "1");
        buy.put("spuId", ShopSeed.MEAL);
        buy.put("type", "setMeal");
        buy.put("payWay", "alipay");
        buy.put("isDelivery", "0");
        NetWorkManager net = NetWorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Buys one set meal straight through the Retrofit interfaces and blocks for the reply. The
        // user is new, so the first entry of the order list is this order.
        net.retrofit.create(HomeInterface.class).payConfirmOrder(buy).blockingFirst();
        String orderId = net.retrofit.create(PersonalInterface.class).orderList(new HashMap<>())
                .blockingFirst().getData().getList().get(0).getId();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShopDetailsActivity a = open("11", "川味小馆");
        click(a.findViewById(R.id.tv_qr));
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(QyRCodeActivity.class.getName(), scan.getComponent().getClassName());

        // A type-1 result whose text is "fantuan-" plus an existing order id leads, after a
        // lookup, to that order's details screen.
        scanned(a, scan, 1, "fantuan-" + orderId);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(SetmealOrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(orderId, order.getStringExtra("id"));

        // "fantuan-0" has the prefix but names no order, so the lookup ends in the expired-order
        // toast.
        scanned(a, scan, 1, "fantuan-0");
        idleUntil(() -> "该顶单已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Text without the prefix is only echoed back as a toast, and result type 2 with no data
        // shows the scan-error string.
        scanned(a, scan, 1, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        scanned(a, scan, 2, null);
        assertEquals(a.getString(R.string.xqrcode_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the result for request code 122. A null text leaves the result_data extra off
     * altogether, as the type-2 case needs.
     */
    private static void scanned(ShopDetailsActivity a, Intent scan, int type, String text) {
        Intent result = new Intent().putExtra("result_type", type);
        if (text != null) {
            result.putExtra("result_data", text);
        }
        shadowOf(a).receiveResult(scan, 122, result);
        idleUntil(() -> true);
    }
}
