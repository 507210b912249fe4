/*
 * Drives SettlementActivity end to end against the test backend. Helpers save addresses and cart
 * lines through the API, launch the page with the extras a detail page or the cart would send, and
 * wait until the settlement shows or a refusal toast appears. Each test reads the priced rows and
 * totals, may switch the address or the collect-in-shop mode, and submits. It then follows the
 * hand-over to OrderListActivity and checks the order through the order-list API. Every test signs
 * in first, because the address, cart and order calls run as the signed-in user.
 */
package com.obnoria.fantuanuser.goods;

import static com.obnoria.fantuanuser.goods.SeckillDetailTest.click;
import static com.obnoria.fantuanuser.goods.SeckillDetailTest.text;
import static com.obnoria.fantuanuser.goods.SetMealDetailTest.cart;
import static com.obnoria.fantuanuser.goods.ShopCarTest.add;
import static com.obnoria.fantuanuser.goods.ShopCarTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.SettlementActivity;
import com.obnoria.fantuanuser.activity.personal.AddressListActivity;
import com.obnoria.fantuanuser.activity.personal.OrderListActivity;
import com.obnoria.fantuanuser.backend.Orders;
import com.obnoria.fantuanuser.entity.OrderListEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** C6: settle a single item or cart lines, pick the address, submit, pay (the pay apps answer unpaid), the order list. */
public class SettlementTest extends AppTest {

    /**
     * Saves one address for the signed-in user and asserts status 200, so a failed save stops the
     * test here rather than at a later address check. The first address saved is the one the page
     * shows first, as the 张三 checks in the first test show.
     */
    private static void address(String linkMan, String phone, String address, String detail) {
        HashMap<String, String> p = new HashMap<>();
        p.put("linkMan", linkMan);
        p.put("linkPhone", phone);
        p.put("address", address);
        p.put("detail", detail);
        assertEquals(200, api(PersonalInterface.class).addressSave(p).blockingFirst().getStatus());
    }

    /** The signed-in user's orders, newest first. */
    private static List<OrderListEntity.DataBean.ListBean> orders() {
        HashMap<String, String> p = new HashMap<>();
        // One page of ten is enough, because each user here has at most one order when this is
        // read, and callers only take element 0.
        p.put("pageNum", "1");
        p.put("pageSize", "10");
        return api(PersonalInterface.class).orderList(p).blockingFirst().getData().getList();
    }

    /** Opens the page and waits for its settlement, or for the refusal's message. */
    private static SettlementActivity settle(Intent extras) {
        // The reset comes first because the wait below also ends on any toast, so a toast left
        // from an earlier step would end it before the page has loaded.
        ShadowToast.reset();
        SettlementActivity a = launch(SettlementActivity.class, extras);
        // Ends on whichever comes first: the content being shown after the settlement request, or
        // a toast such as the purchase-limit refusal in the last test.
        idleUntil(() -> shown(a) || ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    private static Intent single(String goodsType, String spuId, String spuTypeId, String num) {
        // "购买" selects the single-item mode, as opposed to "购物车" with carIds and shopId for cart
        // lines. spuTypeId may be null for goods with no spec, as the seckill cases pass. The
        // count travels as a string.
        return new Intent().putExtra("type", "购买").putExtra("goodsType", goodsType).putExtra("spuId", spuId)
                .putExtra("spuTypeId", spuTypeId).putExtra("num", num);
    }

    /** Submits and waits for the page to hand over to the order list. */
    private static Intent submit(SettlementActivity a) {
        // tv_bay is the submit button; the same id is used in the cart page's bottom bar.
        click(a.findViewById(R.id.tv_bay));
        // the pay answer comes from another thread; the page finishes as it hands over
        idleUntil(a::isFinishing);
        // getNextStartedActivity removes the intent it returns, so each submit can be checked only
        // once.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The order list that the page hands over to shows the order on the tab it opens. */
    private static void listed(Intent next, String orderNo) {
        // Launched with the hand-over intent itself, so the list opens on the tab given by its
        // "position" extra.
        OrderListActivity list = launch(OrderListActivity.class, next);
        // Waiting for the "订单号" row of this order number proves that the tab the page chose
        // actually lists the new order.
        idleUntil(() -> texts(list.getWindow().getDecorView()).contains("订单号" + orderNo));
    }

    @Test
    public void singleItemWithAChosenAddressIsOrderedAndLeftUnpaidByAlipay() {
        // Each test uses its own phone number, so addresses, cart lines and orders from other
        // tests never appear in orders().get(0).
        loginAs("13900110041");
        address("张三", "13900110041", "春熙路1号", "101室");
        address("李四", "13900110042", "天府大道2号", "");
        // Seckill goods 1006, count 1, with no spec type.
        SettlementActivity a = settle(single("secKill", "1006", null, "1"));
        View row = ((RecyclerView) a.findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("山城火锅双人锅底秒杀", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("49.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("X1", ((TextView) row.findViewById(R.id.tv_goods_count)).getText().toString());
        assertEquals("56.00", text(a, R.id.tv_total_price)); // 49.00 + box 2.00 + delivery 5.00
        // With no choice made, the first saved address is shown, and tv_address joins address and
        // detail: "春熙路1号" + "101室".
        assertEquals("张三", text(a, R.id.tv_user_name));
        assertEquals("春熙路1号101室", text(a, R.id.tv_address));

        // the address row opens the address list for result 123; a row tapped there comes back
        click(a.findViewById(R.id.ll_address_content));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddressListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(123, pick.requestCode);
        // Built from the intent the page sent, so the list runs as a picker and sets a result
        // rather than being launched as a plain screen.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler);
        // Waits for both saved addresses to load before searching them.
        idleUntil(() -> rows.getChildCount() == 2);
        // The rows are matched by text rather than by position, because the test does not rely on
        // the order in which the list sorts addresses.
        for (int i = 0; i < 2; i++) {
            if (texts(rows.getChildAt(i)).contains("李四")) {
                rows.getChildAt(i).performClick();
            }
        }
        // Passes the picker's result code and intent back into the page, which is what its
        // onActivityResult reacts to.
        shadowOf(a).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("李四", text(a, R.id.tv_user_name));
        // The second address has an empty detail, so only "天府大道2号" is shown.
        assertEquals("天府大道2号", text(a, R.id.tv_address));

        ((EditText) a.findViewById(R.id.et_liuyan)).setText("少辣");
        Intent next = submit(a);
        // The Alipay path ends with this toast while the order stays unpaid, which the state check
        // below confirms.
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // Position 1 is the tab the page picks for seckill and cart orders; the group-buy case in
        // the last test gets 0.
        assertEquals(1, next.getIntExtra("position", -1));

        OrderListEntity.DataBean.ListBean order = orders().get(0);
        // State 0 is unpaid; payMoney equals the 56.00 total, delivery and box included.
        assertEquals(0, order.getState());
        assertEquals(56.00f, order.getPayMoney(), 0.001);
        assertEquals("secKill", order.getType());
        listed(next, order.getOrderNo());
        // the order string the app got is a real pay request: the platform's notify pays the order
        Orders.payNotify(backend, order.getOrderNo());
        assertEquals(1, orders().get(0).getState());
    }

    @Test
    public void cartLinesCollectedInTheShopAreOrderedAndLeftUnpaidByWechat() {
        loginAs("13900110043");
        add("11", "4002", 2, null);
        // The cart line id, not the goods id, is what the page takes as carIds.
        String carId = cart("11").get(0).getId();
        SettlementActivity a = settle(new Intent().putExtra("type", "购物车").putExtra("carIds", carId).putExtra("shopId", "11"));
        // Two units of 4002 at 28.00 give 56.00, plus 1.00 box each and 5.00 delivery.
        assertEquals("63.00", text(a, R.id.tv_total_price)); // 56.00 + box 2 x 1.00 + delivery 5.00

        // collected in the shop: no delivery, the goods alone
        click(a.findViewById(R.id.ct_status));
        // Collecting in the shop drops both the 5.00 delivery and the 2.00 box fee: 63.00 − 7.00 =
        // 56.00.
        assertEquals("56.00", text(a, R.id.tv_total_price));
        // The address row is hidden in this mode, which is why no address was saved for this user.
        assertEquals(View.GONE, a.findViewById(R.id.re_address).getVisibility());
        ((RadioGroup) a.findViewById(R.id.rg_pay_type)).check(R.id.rb_wechat);
        Intent next = submit(a);
        // The WeChat path ends with its own toast and leaves the order unpaid, like Alipay.
        assertEquals("支付错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, next.getIntExtra("position", -1));

        OrderListEntity.DataBean.ListBean order = orders().get(0);
        assertEquals(0, order.getState());
        assertEquals(56.00f, order.getPayMoney(), 0.001);
        // Submitting cart lines removes them from the cart of shop 11.
        assertTrue(cart("11").isEmpty());
        listed(next, order.getOrderNo());
    }

    /** A cart line keeps the spec it was put in the cart with (the settlement has no spec of its own). */
    @Test
    public void cartLineShowsItsOwnSpec() {
        loginAs("13900110045");
        // speJson is a JSON array of key/value pairs; the row shows the value "大份".
        add("11", "4001", 1, "[{\"key\":\"份量\",\"value\":\"大份\"}]");
        SettlementActivity a = settle(new Intent().putExtra("type", "购物车").putExtra("carIds", cart("11").get(0).getId()).putExtra("shopId", "11"));
        TextView spe = ((RecyclerView) a.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.tv_spe);
        assertEquals(View.VISIBLE, spe.getVisibility());
        assertEquals("大份", spe.getText().toString());
    }

    @Test
    public void deliveryNeedsAnAddressAndRefusedSettlementsShowTheReason() {
        loginAs("13900110044");
        // bought alone, the spec and its alone price are shown
        SettlementActivity alone = settle(single("singleGroup", "2001", "20011", "1"));
        View row = ((RecyclerView) alone.findViewById(R.id.recycler)).getChildAt(0);
        assertEquals("标准双人餐", ((TextView) row.findViewById(R.id.tv_spe)).getText().toString());
        assertEquals("108.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        // delivering with no address is stopped before any order is made
        click(alone.findViewById(R.id.tv_bay));
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().isEmpty());
        // collected in the shop instead: ordered, and listed with the group buys
        click(alone.findViewById(R.id.ct_status));
        // Switching to collect-in-shop removes the address requirement, and the same page then
        // submits.
        Intent next = submit(alone);
        // Group-buy orders open the list on tab 0.
        assertEquals(0, next.getIntExtra("position", -1));
        listed(next, orders().get(0).getOrderNo());

        // more than the goods' limit per user: the backend refuses the settlement
        settle(single("secKill", "1001", null, "3"));
        assertEquals("超出限购数量（每人限购2件）", ShadowToast.getTextOfLatestToast());
    }
}
