/*
 * Hosts fragments in a plain AppCompatActivity, or in a ShopDetailsActivity, then posts them the
 * EventBus messages they listen for and checks lists, popups, started activities and dialogs.
 * LifeFragment is checked against ShopSeed's city of twelve shops, BusinessFragment through its
 * WebView and JavaScript bridge, and OrderSheetFragment through its menus, goods and spec dialog.
 * ShopStopDialog is reached through a set meal whose shop is closed. popup reads the latest
 * PopupWindow the application shadow recorded, so each read follows the tap that opens it.
 */
package com.obnoria.fantuanuser.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ccys.qyuilib.activity.ShowImageActivity;
import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.SetMealDetailsActivity;
import com.obnoria.fantuanuser.activity.index.LocationActivity;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.life.ShopCarActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.activity.life.ShopSearchActivity;
import com.obnoria.fantuanuser.dialog.ShopStopDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.ShopInfoMsg;
import com.obnoria.fantuanuser.fragment.LifeFragment;
import com.obnoria.fantuanuser.fragment.shopdetails.BusinessFragment;
import com.obnoria.fantuanuser.fragment.shopdetails.OrderSheetFragment;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * D4: public fragments nothing in the app shows yet, each in a host activity with the events its code expects:
 * the shops tab (LifeFragment) and the shop pages BusinessFragment and OrderSheetFragment; and ShopStopDialog.
 */
public class ShopFragmentsTest extends AppTest {

    private static <F extends Fragment> F show(FragmentActivity host, F fragment) {
        // commitNow runs the transaction at once, so the fragment's view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idleUntil(() -> true);
        return fragment;
    }

    private static AppCompatActivity plainHost() {
        // setup takes the host through create, start and resume, so added fragments reach the
        // resumed state too.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static PopupWindow popup() {
        // An earlier popup can still be the latest one, which is why callers wait for isShowing
        // after a tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void shopsTabShowsCityMenuAndSortsItsShops() {
        ShopSeed.ensure(backend.store);
        // With the cached city set to ShopSeed's city, the tab lists the seeded shops.
        UserInfoCacheUtil.updateCity("宜宾市", ShopSeed.CITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppCompatActivity host = plainHost();
        LifeFragment tab = show(host, new LifeFragment());
        View root = tab.getView();
        // The shop list has no id of its own here; it is reached as the second child of the layout
        // that holds the app bar.
        ViewGroup coordinator = (ViewGroup) root.findViewById(R.id.app_bar_layout).getParent();
        RecyclerView shops = (RecyclerView) coordinator.getChildAt(1);
        assertEquals("宜宾甜品7", texts(rows(shops, 10)).get(0));
        assertEquals("宜宾市", ((TextView) root.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(2, ((ViewPager) root.findViewById(R.id.vp_menu)).getAdapter().getCount());

        // A tap on a menu entry opens ShopSearchActivity with that entry's typeId.
        tap(root.findViewById(R.id.vp_menu), "美食");
        Intent menu = started(host, ShopSearchActivity.class);
        assertEquals("1", menu.getStringExtra("typeId"));

        // The rating sort opens a popup, and choosing an order closes it and reloads the list, so
        // a new first row shows up.
        tap(root.findViewById(R.id.tabView), "评星");
        idleUntil(() -> popup() != null && popup().isShowing());
        tap(popup().getContentView(), "从低到高");
        assertFalse(popup().isShowing());
        idleUntil(() -> "宜宾甜品12".equals(texts(rows(shops, 10)).get(0)));
        tap(root.findViewById(R.id.tabView), "距离");
        idleUntil(() -> "宜宾火锅1".equals(texts(rows(shops, 10)).get(0)));
        // Under the distance sort, a load-more brings all 12 shops, and the first row opens shop
        // 12901, the nearest one.
        assertTrue(((SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoLoadMore());
        rows(shops, 12);
        shops.getChildAt(0).performClick();
        assertEquals("12901", started(host, ShopDetailsActivity.class).getStringExtra("id"));

        // a shop without a position gets no distance and sorts after the others
        JsonObject nearest = backend.store.find(backend.store.shops, "12901");
        String lat = nearest.get("lat").getAsString();
        // backend.store is shared by every test, so the finally block puts the latitude back.
        // After load-more the moved shop is row index 11, the twelfth and last, and it shows 0m.
        nearest.addProperty("lat", "");
        try {
            assertTrue(((SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoRefresh());
            idleUntil(() -> "宜宾火锅2".equals(texts(rows(shops, 10)).get(0)));
            assertTrue(((SmartRefreshLayout) root.findViewById(R.id.refresh_layout)).autoLoadMore());
            List<String> last = texts(row(rows(shops, 12), 11));
            assertEquals("宜宾火锅1", last.get(0));
            assertTrue(last.toString(), last.contains("0m"));
        } finally {
            nearest.addProperty("lat", lat);
        }

        root.findViewById(R.id.tv_address).performClick();
        Intent pick = started(host, LocationActivity.class);
        // The cached city changes before the picker's result arrives. Delivering request code 111
        // with no data makes the label show the new cached name, and an EventBusMsg with code 2
        // then sets the label directly.
        UserInfoCacheUtil.updateCity("宜宾", ShopSeed.CITY);
        shadowOf(host).receiveResult(pick, 111, null);
        assertEquals("宜宾", ((TextView) root.findViewById(R.id.tv_address)).getText().toString());
        rows(shops, 10);
        EventBus.getDefault().post(new EventBusMsg(2, "宜宾城"));
        assertEquals("宜宾城", ((TextView) root.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void businessPageShowsNoticeAndDetailImages() throws Exception {
        BusinessFragment page = show(plainHost(), new BusinessFragment());
        // The notice shows when its text is non-empty, and the HTML's relative img sources gain
        // Api.HOST before it is loaded into the WebView.
        EventBus.getDefault().post(new ShopInfoMsg(100, "今日特价", "<p>店内</p><img src=\"img/a.png\"><img src=\"img/b.png\">"));
        TextView notice = page.getView().findViewById(R.id.tv_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("今日特价", notice.getText().toString());
        WebView web = page.getView().findViewById(R.id.web_view);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"" + Api.HOST + "img/b.png\">"));

        // Calls the bridge the page registers as imageListener, as a click in the page would.
        // setAccessible lets reflection call it even if the bridge class is not public. The second
        // image's URL opens the viewer at position 1 (a.png is 0, b.png is 1).
        Object bridge = shadowOf(web).getJavascriptInterface("imageListener");
        Method open = bridge.getClass().getMethod("openImage", String.class);
        open.setAccessible(true);
        open.invoke(bridge, Api.HOST + "img/b.png");
        idleUntil(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("qy_show_position", -1));

        // An empty notice hides the view, and a null HTML body is accepted.
        EventBus.getDefault().post(new ShopInfoMsg(100, "", null));
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void orderSheetListsMenusAddsToCartAndBuys() {
        loginAs("13900001205");
        ShopDetailsActivity host = launch(ShopDetailsActivity.class, new Intent().putExtra("id", "11"));
        OrderSheetFragment sheet = show(host, new OrderSheetFragment());
        // The sheet lists nothing until this event names the shop whose menus it loads.
        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.REFRESH_ORDER_SHEET, "11"));
        View root = sheet.getView();
        RecyclerView goods = root.findViewById(R.id.recycler);
        RecyclerView menus = root.findViewById(R.id.menu_recycler);
        // The menus are the all entry plus three categories, and the all entry shows 5 goods.
        assertEquals("[全部, 热菜, 凉菜, 饮品]", texts(rows(menus, 4)).toString());
        rows(goods, 5);

        // The cold-dish category holds one item and the drinks category two, one of them off sale.
        tap(menus, "凉菜");
        assertTrue(texts(rows(goods, 1)).contains("夫妻肺片"));
        root.findViewById(R.id.menu_more).performClick();
        idleUntil(() -> popup() != null && popup().isShowing());
        tap(popup().getContentView(), "饮品");
        assertFalse(popup().isShowing());
        assertTrue(texts(rows(goods, 2)).contains("冰粉（已下架）"));
        // closed by a tap on its background, it opens again at the next tap
        root.findViewById(R.id.menu_more).performClick();
        idleUntil(() -> popup().isShowing());
        // root_view is the popup's full background, so a tap on it dismisses the popup.
        popup().getContentView().findViewById(R.id.root_view).performClick();
        assertFalse(popup().isShowing());
        root.findViewById(R.id.menu_more).performClick();
        idleUntil(() -> popup().isShowing());
        tap(popup().getContentView(), "热菜");

        idleUntil(() -> texts(goods).contains("回锅肉"));
        // Adding the dish from its spec dialog sets the cart total to 28.00 and the count to 1.
        row(goods, "宫保鸡丁").findViewById(R.id.tv_buy).performClick();
        Dialog spec = ShadowDialog.getLatestDialog();
        tap(spec.getWindow().getDecorView(), "加入购物车");
        idleUntil(() -> "28.00".equals(((TextView) root.findViewById(R.id.tv_total_price)).getText().toString()));
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_goods_count)).getText().toString());

        row(goods, "回锅肉").findViewById(R.id.tv_buy).performClick();
        spec = ShadowDialog.getLatestDialog();
        // Choosing a size and then buying now starts SettlementActivity with the goods id, goods
        // type member, and the chosen spec as a JSON array of key/value pairs.
        tap(spec.getWindow().getDecorView(), "大份");
        tap(spec.getWindow().getDecorView(), "立即购买");
        Intent buy = started(host, SettlementActivity.class);
        assertEquals("4001", buy.getStringExtra("spuId"));
        assertEquals("member", buy.getStringExtra("goodsType"));
        assertEquals("[{\"key\":\"份量\",\"value\":\"大份\"}]", buy.getStringExtra("speJson"));

        // Checking out the cart passes the cart type and the shop id instead of a single item.
        root.findViewById(R.id.tv_settlement).performClick();
        Intent cart = started(host, SettlementActivity.class);
        assertEquals("购物车", cart.getStringExtra("type"));
        assertEquals("11", cart.getStringExtra("shopId"));
        root.findViewById(R.id.shop_car).performClick();
        started(host, ShopCarActivity.class);
    }

    @Test
    public void orderSheetRefusesOffSaleGoodsAndAnEmptyCart() {
        loginAs("13900001206");
        ShopDetailsActivity host = launch(ShopDetailsActivity.class, new Intent().putExtra("id", "11"));
        OrderSheetFragment sheet = show(host, new OrderSheetFragment());
        EventBus.getDefault().post(new EventBusMsg(ShopDetailsActivity.REFRESH_ORDER_SHEET, "11"));
        View root = sheet.getView();
        RecyclerView goods = root.findViewById(R.id.recycler);
        tap(rows(root.findViewById(R.id.menu_recycler), 4), "饮品");
        rows(goods, 2);
        // An off-sale item is refused with a toast before any spec dialog opens, and a fresh
        // user's empty cart is refused at checkout.
        row(goods, "冰粉（已下架）").findViewById(R.id.tv_buy).performClick();
        assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.tv_settlement).performClick();
        assertEquals("你的购物车还是空的", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only laid-out children are searched, so a row scrolled out of view is not found, and the
     * AssertionError names the missing text.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void closedShopStopsADirectBuy() {
        ShopSeed.ensure(backend.store);
        loginAs("13900001207");
        // This seeded set meal belongs to a closed shop, so the buy tap shows ShopStopDialog
        // instead of moving on.
        SetMealDetailsActivity meal = launch(SetMealDetailsActivity.class, new Intent().putExtra("id", "1299101"));
        idleUntil(() -> texts(meal.getWindow().getDecorView()).contains("翻页餐1"));
        meal.findViewById(R.id.tv_bay).performClick();
        Dialog stop = ShadowDialog.getLatestDialog();
        assertTrue(stop instanceof ShopStopDialog && stop.isShowing());
        assertTrue(texts(stop.getWindow().getDecorView()).contains("商家已打烊，暂不接受下单"));
        // Confirming only dismisses the dialog: no activity is started, so the purchase never
        // proceeds.
        stop.findViewById(R.id.btn_confirm).performClick();
        assertFalse(stop.isShowing());
        assertTrue(shadowOf(meal).getNextStartedActivity() == null);
    }
}
