/*
 * Opens the set-meal detail screen for member meals and set meals, which show different layouts.
 * It checks adding to the cart through the spec dialog, the cart link, buying with the chosen
 * spec, and buying a set meal with a count set in the count dialog. The cart helper reads the
 * user's cart lines straight from the backend API with a blocking call, so cart changes are
 * checked on the server, not on screen. Off-sale meals are refused at the first tap, while a
 * no-stock add reaches the backend and shows its error.
 */
package com.obnoria.fantuanuser.goods;

import static com.obnoria.fantuanuser.goods.SeckillDetailTest.click;
import static com.obnoria.fantuanuser.goods.SeckillDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.group.SetMealDetailsActivity;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.life.ShopCarActivity;
import com.obnoria.fantuanuser.entity.ShopCarEntity;
import com.obnoria.fantuanuser.network.HomeInterface;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C3: the set-meal / member-meal detail: add to the cart, open the cart, buy by the spec dialog or the counter. */
public class SetMealDetailTest extends AppTest {

    private static SetMealDetailsActivity open(String id) {
        SetMealDetailsActivity a = launch(SetMealDetailsActivity.class, new Intent().putExtra("id", id));
        TextView name = a.findViewById(R.id.tv_goods_name);
        idleUntil(() -> name.getText().length() > 0);
        return a;
    }

    /** The user's cart lines of a shop, as the backend has them. */
    static List<ShopCarEntity> cart(String shopId) {
        // blockingFirst waits on the calling thread for the request's first emission, so the list
        // is the server state at that moment; an empty cart gives an empty list.
        return api(HomeInterface.class).getShopCarList(shopId).blockingFirst().getData();
    }

    /** Taps the value at index value of the spec group at index group in a SpecificationsDialog. */
    private static void pick(Dialog d, int group, int value) {
        RecyclerView groups = d.findViewById(R.id.recycler);
        // Each group row holds its own value list, child_recycler, so values are looked up inside
        // the chosen group row.
        RecyclerView values = ((ViewGroup) groups.getChildAt(group)).findViewById(R.id.child_recycler);
        values.getChildAt(value).performClick();
    }

    @Test
    public void memberMealGoesToTheCartAndIsBoughtThroughTheSpecDialog() {
        loginAs("13900110021");
        SetMealDetailsActivity a = open("4001");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_goods_parent1).getVisibility());
        // Before any choice, the label prompts with the spec group's name.
        assertEquals("请选择：份量", text(a, R.id.tv_specification));

        // add to cart: a spec must be chosen first, then two of the large size go in
        click(a.findViewById(R.id.re_add_shop_car));
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming with no value chosen is refused with a toast, and the dialog stays usable for
        // the picks below.
        d.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请先选择规格", ShadowToast.getTextOfLatestToast());
        pick(d, 0, 1);
        // btn_add raises the count from 1 to 2 before confirming.
        d.findViewById(R.id.btn_add).performClick();
        // This confirm goes through click, so the looper runs and the add-to-cart request is sent;
        // the label then shows the picked value.
        click(d.findViewById(R.id.tv_confirm));
        assertEquals("已选：大份", text(a, R.id.tv_specification));
        // The cart line reaches the backend later, so the test polls shop 11's cart until it is
        // filled.
        idleUntil(() -> !cart("11").isEmpty());
        ShopCarEntity line = cart("11").get(0);
        assertEquals("4001", line.getSpuId());
        assertEquals(2, line.getCurrentCount());
        // speJson lists each chosen group as a key/value pair.
        assertEquals("[{\"key\":\"份量\",\"value\":\"大份\"}]", line.getSpeJson());

        // open the cart of this shop
        click(a.findViewById(R.id.re_shop_car));
        Intent car = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopCarActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("11", car.getStringExtra("shopId"));

        // buy: the dialog keeps the chosen spec
        click(a.findViewById(R.id.tv_buy));
        // No pick is made here: the dialog reopens with the earlier choice, so confirm is accepted
        // and the same speJson reaches settlement.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("member", buy.getStringExtra("goodsType"));
        assertEquals("4001", buy.getStringExtra("spuId"));
        assertEquals("[{\"key\":\"份量\",\"value\":\"大份\"}]", buy.getStringExtra("speJson"));
    }

    @Test
    public void setMealIsBoughtWithTheCountFromTheCountDialog() {
        loginAs("13900110022");
        SetMealDetailsActivity a = open("3002");
        // Set meals use the second layout, with its own price, original price and sales fields.
        assertEquals(View.VISIBLE, a.findViewById(R.id.re_goods_parent2).getVisibility());
        assertEquals("98.00", text(a, R.id.tv_dc_price));
        assertEquals("￥148.00", text(a, R.id.tv_se_del_price));
        assertEquals("已售: " + backend.store.find(backend.store.goods, "3002").get("sales"), text(a, R.id.tv_goods_sales));
        assertTrue(texts(a.findViewById(R.id.details)).contains("回锅肉(1份)"));
        assertTrue(texts(a.findViewById(R.id.instructions)).contains("无需预约"));

        // the counter's number opens the count dialog: 1 + 2 = 3
        View counter = a.findViewById(R.id.goods_count_view);
        // Tapping the number, rather than a plus or minus button, opens the count dialog.
        click(counter.findViewById(R.id.tv_input));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.re_add).performClick();
        d.findViewById(R.id.re_add).performClick();
        d.findViewById(R.id.tv_confirm).performClick();
        // The dialog's count is written back into the counter, and the later buy sends it as num.
        assertEquals("3", ((TextView) counter.findViewById(R.id.tv_input)).getText().toString());

        click(a.findViewById(R.id.tv_bay));
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("setMeal", buy.getStringExtra("goodsType"));
        assertEquals("3", buy.getStringExtra("num"));
        assertEquals("3002", buy.getStringExtra("spuId"));
    }

    @Test
    public void offSaleAndOutOfStockMealsDoNotGoToTheCart() {
        loginAs("13900110023");
        SetMealDetailsActivity off = open("4005");
        // No dialog opens for an off-sale meal; the refusal toast shows right after the tap.
        click(off.findViewById(R.id.re_add_shop_car));
        assertEquals("该商品已下架", ShadowToast.getTextOfLatestToast());

        // no stock: the backend refuses the line and the app shows its message
        SetMealDetailsActivity none = open("4004");
        click(none.findViewById(R.id.re_add_shop_car));
        // Here confirm goes through without a pick; the request reaches the backend, which refuses
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refused line leaves this user's cart for shop 11 empty.
        assertTrue(cart("11").isEmpty());
    }
}
