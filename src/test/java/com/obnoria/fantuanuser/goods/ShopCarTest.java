/*
 * Exercises ShopCarActivity for one shop. add() seeds cart lines with the same API call the detail
 * pages use, and open() launches the cart and waits for rows. row(), bar() and at() read text from
 * one line or from the bottom bar. Each count change or delete makes the page reload its list, and
 * shown() tells when that reload has landed, so tests wait on it before reading rows again. add()
 * and shown() are also used by the settlement tests.
 */
package com.obnoria.fantuanuser.goods;

import static com.obnoria.fantuanuser.goods.SeckillDetailTest.click;
import static com.obnoria.fantuanuser.goods.SetMealDetailTest.cart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.life.ShopCarActivity;
import com.obnoria.fantuanuser.network.HomeInterface;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C5: the cart of a shop: list, change a count, delete a line, settle the chosen lines. */
public class ShopCarTest extends AppTest {

    /** Puts goods in the signed-in user's cart the way the detail pages do. */
    static void add(String shopId, String spuId, int num, String speJson) {
        // The count is sent as a string, and speJson is left out entirely when null, for goods
        // added without a spec.
        HashMap<String, String> p = new HashMap<>();
        p.put("num", String.valueOf(num));
        p.put("shopId", shopId);
        p.put("spuId", spuId);
        if (speJson != null) {
            p.put("speJson", speJson);
        }
        // A status other than 200 fails the calling test at the moment of seeding.
        assertEquals(200, api(HomeInterface.class).updateShopCar(p).blockingFirst().getStatus());
    }

    static ShopCarActivity open(String shopId) {
        ShopCarActivity a = launch(ShopCarActivity.class, new Intent().putExtra("shopId", shopId));
        RecyclerView list = a.findViewById(R.id.recycler);
        // Waits for at least one laid-out row. An empty cart never meets this condition, which is
        // why the empty-cart case launches the page directly instead.
        idleUntil(() -> list.getChildCount() > 0);
        return a;
    }

    private static View row(ShopCarActivity a, int i) {
        // getChildAt counts laid-out child views, so i is a position among the rows on screen.
        return ((RecyclerView) a.findViewById(R.id.recycler)).getChildAt(i);
    }

    @Test
    public void changeCountDeleteAndSettleTheChosenLines() {
        loginAs("13900110031");
        add("11", "4002", 1, null);
        add("11", "4003", 2, "[{\"key\":\"辣度\",\"value\":\"中辣\"}]");
        ShopCarActivity a = open("11");
        // Row 0 is goods 4002 at 28.00, with one unit and no spec; row 1 is 4003, with two units
        // and the "中辣" spec.
        assertEquals("宫保鸡丁", at(row(a, 0), R.id.tv_goods_name));
        assertEquals("28.00", at(row(a, 0), R.id.tv_price));
        assertEquals("中辣", at(row(a, 1), R.id.tv_spe));
        assertEquals("2", at(row(a, 1), R.id.tv_input));

        // nothing chosen yet
        click(a.findViewById(R.id.tv_bay));
        assertEquals("你还没有选择商品", ShadowToast.getTextOfLatestToast());

        // choose the first line, then every line, then raise the first count to 2: the backend follows and
        // the reloaded lines start unchosen
        click(row(a, 0).findViewById(R.id.ct_all));
        assertEquals("28.00", at(bar(a), R.id.tv_price));
        click(bar(a).findViewById(R.id.ct_all));
        assertEquals("80.00", at(bar(a), R.id.tv_price)); // 28.00 + 2 x 26.00
        // Raising a count goes to the backend and reloads the list. The wait needs both the reload
        // and the new count, because reading between the two would see stale rows.
        click(row(a, 0).findViewById(R.id.btn_add));
        idleUntil(() -> shown(a) && at(row(a, 0), R.id.tv_input).equals("2"));
        // The reloaded lines start unchosen, so the total falls back to 0.00 even though the count
        // went up.
        assertEquals("0.00", at(bar(a), R.id.tv_price));
        assertEquals(2, cart("11").get(0).getCurrentCount());

        // delete the second line after the warning
        click(row(a, 1).findViewById(R.id.tv_del));
        // Delete only goes ahead after the confirm button of the warning dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Waits on the adapter's item count rather than on laid-out children, together with
        // shown(), until only one line is left.
        idleUntil(() -> shown(a) && ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        assertEquals(1, cart("11").size());

        // choose the line left and settle it alone
        click(row(a, 0).findViewById(R.id.ct_all));
        // The line left is 4002, now at two units: 2 × 28.00 = 56.00.
        assertEquals("56.00", at(bar(a), R.id.tv_price));
        // The label counts units, not lines: one line with count 2 gives "结算(2)".
        assertEquals("结算(2)", at(a.findViewById(android.R.id.content), R.id.tv_bay));
        String carId = cart("11").get(0).getId();
        click(a.findViewById(R.id.tv_bay));
        // The start is polled because it comes after the page's own round trip, rather than
        // straight from the click.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("购物车", next.getStringExtra("type"));
        assertEquals(carId, next.getStringExtra("carIds"));
        assertEquals("11", next.getStringExtra("shopId"));
    }

    @Test
    public void offShelfAndOutOfStockLinesAreMarkedAndNotSettled() {
        loginAs("13900110032");
        add("14", "4006", 1, null);
        add("14", "4007", 1, null);
        // The goods are changed in the backend store directly: state 0 takes 4006 off the shelf,
        // and stock 0 empties 4007.
        JsonObject off = backend.store.find(backend.store.goods, "4006");
        JsonObject gone = backend.store.find(backend.store.goods, "4007");
        // The old stock is kept so the finally block can put it back.
        int stock = gone.get("stock").getAsInt();
        off.addProperty("state", 0);
        gone.addProperty("stock", 0);
        // The finally block restores state 1 and the old stock, even when an assertion in between
        // fails.
        try {
            ShopCarActivity a = open("14");
            // Each unusable line carries its own reason in tv_active, off shelf for 4006 and out
            // of stock for 4007.
            assertEquals("商品已下架", at(row(a, 0), R.id.tv_active));
            assertEquals("库存不足", at(row(a, 1), R.id.tv_active));
            assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.tv_active).getVisibility());

            // Choosing all and settling is refused with the off-shelf toast, and no settlement
            // page is started.
            click(bar(a).findViewById(R.id.ct_all));
            click(a.findViewById(R.id.tv_bay));
            idleUntil(() -> "该商品已下架".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            off.addProperty("state", 1);
            gone.addProperty("stock", stock);
        }

        // an empty cart settles nothing
        loginAs("13900110033");
        ShopCarActivity empty = launch(ShopCarActivity.class, new Intent().putExtra("shopId", "14"));
        idleUntil(() -> true);
        click(empty.findViewById(R.id.tv_bay));
        assertEquals("你的购物车是空的", ShadowToast.getTextOfLatestToast());
    }

    /** The page shows its content: the reload it starts after each change has landed. */
    static boolean shown(android.app.Activity a) {
        // Counts the children of the first view under the content root; any count other than one
        // is read as the page not yet showing its reloaded content.
        return ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildCount() == 1;
    }

    /** The bottom bar (its ids repeat in the rows). */
    private static View bar(ShopCarActivity a) {
        // The parent of tv_bay is the bottom bar. Searching from it avoids the rows' own tv_price
        // and ct_all, which a search over the whole activity could return first.
        return (View) a.findViewById(R.id.tv_bay).getParent();
    }

    private static String at(View root, int id) {
        // Fails with an exception if the id is missing under root or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
