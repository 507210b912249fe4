/*
 * Checks the user's collection screen end to end against the test backend. The first test collects
 * items through the API, launches the tabbed collection activity and walks through its tabs: it
 * waits for each tab's fragment and list, opens a row, removes a row and confirms the removal in
 * the backend. The second test adds the goods fragment to a bare AppCompatActivity with no tabs.
 * It refreshes that fragment to move from the empty state to a list, then back to a row without a
 * rebate. Store records changed for display are set back before the test ends.
 */
package com.obnoria.fantuanuser.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.GroupGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.group.SetMealDetailsActivity;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.MyCollectionActivity;
import com.obnoria.fantuanuser.fragment.collection.CollectionGoodsFragment;
import com.obnoria.fantuanuser.fragment.collection.CollectionGroupFragment;
import com.obnoria.fantuanuser.fragment.collection.CollectionSetmealFragment;
import com.obnoria.fantuanuser.fragment.collection.CollectionShopFragment;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.StarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.xl.ratingbar.MyRatingBar;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** F3: the collection tabs list what the user collected, open an item, remove it; CollectionGoodsFragment hosted alone. */
public class CollectionTest extends PersonalSupport {

    /**
     * Collects an object of the given type for the signed-in user through the API and fails unless
     * the status is 200, so later screens find it already collected.
     */
    private static void collect(String objId, String type) {
        assertEquals(200, api(HomeInterface.class).goodsCollection(objId, type).blockingFirst().getStatus());
    }

    /**
     * Waits until a fragment of this type is added and has a view, because tabs create their
     * fragments lazily. It then passes that fragment's R.id.recycler to the two-argument rows with
     * the expected count n.
     */
    private static RecyclerView rows(Activity a, Class<? extends Fragment> type, int n) {
        idleUntil(() -> fragment(a, type) != null && fragment(a, type).getView() != null);
        return rows(fragment(a, type).getView().findViewById(R.id.recycler), n);
    }

    /**
     * Linear scan of the support fragment manager that returns the first instance of type. It
     * returns null while no such fragment has been added, which is why rows polls it before
     * reading its view.
     */
    private static Fragment fragment(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((AppCompatActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void tabsListOpenAndRemoveWhatTheUserCollected() {
        loginAs("13900140301");
        grantLocation();
        // All four collections are made before launch, so every tab has data the first time it
        // loads.
        collect("2001", "twoGroup");
        collect("3001", "setMeal");
        collect("3002", "setMeal");
        collect("11", "shop");
        JsonObject shop = backend.store.find(backend.store.shops, "11");
        // A stored rating that the shop-details call is not expected to report, so the bar check
        // below can tell the two apart.
        shop.addProperty("star", 2); // a seed rating its comments have moved away from
        JsonObject fullPrice = backend.store.find(backend.store.goods, "3002");
        // At 148.0 the meal has no reduction, so its row is expected to show two equal prices and
        // no discount mark.
        fullPrice.addProperty("appPrice", 148.0); // no reduction: no 折
        MyCollectionActivity a = launch(MyCollectionActivity.class, null);
        // The price changes only after the screen has been launched. The meal row is still
        // expected to show 148.00, the value stored when the screen started.
        fullPrice.addProperty("appPrice", 98.0);
        ViewGroup tabs = a.findViewById(R.id.tabView);

        RecyclerView group = rows(a, CollectionGroupFragment.class, 1);
        assertTrue(rowText(group, 0), rowText(group, 0).contains("川味双人套餐拼团"));
        row(group, 0).findViewById(R.id.root_view).performClick();
        assertEquals("2001", started(a, GroupGoodsDetailsActivity.class).getStringExtra("id"));

        // Child 1 of the tab strip is the set-meal tab, judging by the fragment this test then
        // waits for. Child 2 is the shop tab.
        tabs.getChildAt(1).performClick();
        RecyclerView meals = rows(a, CollectionSetmealFragment.class, 2);
        assertTrue(rowText(meals, 0), rowText(meals, 0).contains("川味双人套餐") && rowText(meals, 1).contains("川味四人超值套餐"));
        assertTrue(rowText(meals, 0), rowText(meals, 0).contains("148.00|148.00") && !rowText(meals, 0).contains("折"));
        assertTrue(rowText(meals, 1), rowText(meals, 1).contains("6.3折"));
        row(meals, 1).findViewById(R.id.root_view).performClick();
        assertEquals("3001", started(a, SetMealDetailsActivity.class).getStringExtra("id"));
        // Deletes row 0, the full-price meal, so the row left afterwards must be the other meal.
        row(meals, 0).findViewById(R.id.tv_del).performClick();
        confirm();
        idleUntil(() -> meals.getAdapter().getItemCount() == 1);
        assertTrue(rowText(meals, 0).contains("川味四人超值套餐"));

        tabs.getChildAt(2).performClick();
        RecyclerView shops = rows(a, CollectionShopFragment.class, 1);
        // a failed load-more keeps the row and is asked again for page 2
        SmartRefreshLayout shopsRefresh = fragment(a, CollectionShopFragment.class).getView().findViewById(R.id.refresh_layout);
        // retriedPage is given autoLoadMore as the action that fires the request. The expected "2"
        // is the pageNum sent on the retry.
        assertEquals("2", retriedPage("userApi/collectShopQuery", "pageNum", shopsRefresh::autoLoadMore));
        assertTrue(shops.isShown());
        // Changed after the row is drawn. The expected star is read from the shop-details call, so
        // the bar must match that figure and not the stored field.
        shop.addProperty("star", 9);
        assertTrue(rowText(shops, 0), rowText(shops, 0).contains("川味小馆"));
        assertEquals(StarUtil.formatStar(api(HomeInterface.class).shopDetails("11").blockingFirst().getData().getStar()),
                ((MyRatingBar) row(shops, 0).findViewById(R.id.rating_bar)).getStar(), 0);
        row(shops, 0).findViewById(R.id.root_view).performClick();
        assertEquals("11", started(a, ShopDetailsActivity.class).getStringExtra("id"));
        row(shops, 0).findViewById(R.id.tv_del).performClick();
        confirm();
        idleUntil(() -> shops.getAdapter().getItemCount() == 0);

        // The backend is checked as well as the adapter: one set meal is still collected and no
        // shops are.
        HashMap<String, String> meal = new HashMap<>();
        meal.put("type", "setMeal");
        assertEquals(1, api(PersonalInterface.class).goodsCollection(meal).blockingFirst().getData().getList().size());
        assertTrue(api(PersonalInterface.class).shopCollection(new HashMap<>()).blockingFirst().getData().getList().isEmpty());
    }

    @Test
    public void goodsCollectionWorksWhereAHostShowsIt() {
        loginAs("13900140302");
        // A plain AppCompatActivity stands in for the tab host, so the fragment must load and
        // refresh on its own.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CollectionGoodsFragment()).commitNow();
        // nothing collected yet; a refresh after collecting replaces the empty state with the list
        idleUntil(() -> texts(host.getWindow().getDecorView()).contains("暂无数据"));
        collect("4001", "member");
        SmartRefreshLayout refresh = host.findViewById(R.id.refresh_layout);
        // A refresh is needed because the fragment loaded before the collection existed.
        // autoRefresh must return true for the request to be sent.
        assertTrue(refresh.autoRefresh());
        RecyclerView goods = rows(host, CollectionGoodsFragment.class, 1);
        assertTrue(goods.isShown());
        assertTrue(rowText(goods, 0), rowText(goods, 0).contains("回锅肉") && rowText(goods, 0).contains("返￥"));
        // the rebate ends: the refreshed row shows none
        JsonObject item = backend.store.find(backend.store.goods, "4001");
        // A distribution price of 0 is taken to mean the rebate has ended. The finally block
        // stores 32.0 again even when the wait fails, because backend is a static field that
        // outlives this test.
        item.addProperty("distributionPrice", 0.0);
        try {
            assertTrue(refresh.autoRefresh());
            idleUntil(() -> !rowText(goods, 0).contains("返￥"));
        } finally {
            item.addProperty("distributionPrice", 32.0);
        }
        row(goods, 0).findViewById(R.id.root_view).performClick();
        assertEquals("4001", started(host, IndexGoodsDetailsActivity.class).getStringExtra("id"));
        row(goods, 0).findViewById(R.id.tv_del).performClick();
        confirm();
        idleUntil(() -> goods.getAdapter().getItemCount() == 0);
        HashMap<String, String> member = new HashMap<>();
        member.put("type", "member");
        // An empty member-type list from the API proves the row was removed on the server, not
        // just in the adapter.
        assertTrue(api(PersonalInterface.class).goodsCollection(member).blockingFirst().getData().getList().isEmpty());
    }
}
