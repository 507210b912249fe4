/*
 * Drives OrderListActivity against the test backend. Each test logs in under its own phone number,
 * so orders never mix between tests. It creates orders with the OrderTestBase helpers or
 * Orders.bill, moves them to a state with paid or done, and then opens the activity and reads the
 * rows on the visible section's pager pages. Row actions are tapped by their label. Their effect
 * is checked twice: on screen, and through details(), which reads the order back from the backend.
 * Lists fill only after their views exist, so every count is awaited with idleUntil before any row
 * is read.
 */
package com.obnoria.fantuanuser.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.personal.CommentActivity;
import com.obnoria.fantuanuser.activity.personal.OrderListActivity;
import com.obnoria.fantuanuser.activity.personal.SetmealOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.ShowCommentActivity;
import com.obnoria.fantuanuser.activity.personal.UnLineOrderDetailsActivity;
import com.obnoria.fantuanuser.backend.Orders;
import com.obnoria.fantuanuser.entity.OrderListEntity.DataBean.ListBean;
import com.obnoria.fantuanuser.fragment.order.DistributionOrderFragment;
import com.obnoria.fantuanuser.fragment.order.GoodsOrderFragment;
import com.obnoria.fantuanuser.fragment.order.GroupOrderFragment;
import com.obnoria.fantuanuser.fragment.order.UnLineOrderFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;

import org.junit.Test;

/** E1: the order lists of OrderListActivity (and the delivery list a host shows) with their row actions. */
public class OrderListTest extends OrderTestBase {

    /**
     * A negative position launches with a null intent, so the activity picks its own starting
     * section. Any other value goes in as the "position" extra; for example, 1 must select
     * rb_goods and 2 opens the offline list.
     */
    private static OrderListActivity open(int position) {
        return launch(OrderListActivity.class, position < 0 ? null : new Intent().putExtra("position", position));
    }

    /**
     * The looper is idled first so that pending fragment transactions, such as a radio switch,
     * have run. The method then returns the first unhidden fragment in R.id.re_content. This
     * assumes only one section is unhidden at a time.
     */
    private static Fragment section(OrderListActivity a) {
        shadowOf(getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.re_content && !f.isHidden()) {
                return f;
            }
        }
        // Throws instead of returning null, so a missing section fails right here rather than
        // later with a NullPointerException.
        throw new AssertionError("no section shown");
    }

    /**
     * Picks a state tab by its visible label inside the section's tab strip.
     */
    private static void tab(Fragment section, String label) {
        tap(section.getView().findViewById(R.id.tabView), label);
    }

    @Test
    public void groupSectionListsOrdersByStateTabAndPages() {
        loginAs("13913010001");
        for (int i = 0; i < 10; i++) {
            buy("2005", "singleGroup");
        }
        ListBean toUse = buy("3002", "setMeal");
        paid(toUse);
        ListBean used = buy("3002", "setMeal");
        done(used);
        OrderListActivity a = open(-1);
        assertTrue(((RadioButton) a.findViewById(R.id.rb_peisong)).isChecked());
        Fragment group = section(a);
        assertTrue(group instanceof GroupOrderFragment);
        View all = page(group, 0);
        idleUntil(() -> rows(all) == 10);
        assertEquals(Arrays.asList("订单号" + used.getOrderNo(), "已完成", "川味双人套餐", "实付：￥", "98.00", "删除订单", "评价"),
                texts(row(all, 0)));
        ((SmartRefreshLayout) all.findViewById(R.id.refresh_layout)).autoLoadMore();
        idleUntil(() -> rows(all) == 12);
        assertTrue(texts(row(all, 11)).containsAll(Arrays.asList("冒菜单人餐拼团", "19.90", "待支付", "取消订单", "立即支付")));

        // Choosing 待使用 must move the pager to item 2 and give that label a different colour from
        // 全部.
        tab(group, "待使用");
        assertEquals(2, ((ViewPager) group.getView().findViewById(R.id.view_pager)).getCurrentItem());
        View tabs = group.getView().findViewById(R.id.tabView);
        assertNotEquals(find(tabs, "待使用").getCurrentTextColor(), find(tabs, "全部").getCurrentTextColor());
        View toUseList = page(group, 2);
        idleUntil(() -> rows(toUseList) == 1);
        assertEquals(Arrays.asList("订单号" + toUse.getOrderNo(), "待使用", "川味双人套餐", "实付：￥", "98.00", "取消订单", "二维码"),
                texts(row(toUseList, 0)));
        // The one completed order shows on both page 3 and page 4, while page 1 stays empty in
        // this setup.
        assertEquals(1, rows(page(group, 3)));
        assertEquals(1, rows(page(group, 4)));
        assertEquals(0, rows(page(group, 1)));
    }

    @Test
    public void positionExtraAndRadiosSwitchSections() {
        String me = loginAs("13913010002").getId();
        buy("1002", "secKill");
        deliver("4001");
        // The offline row must show 108.00. That equals (120 − 20) × 0.88 + 20: the discount 8.8
        // applies only to the part outside the 20 that takes no discount.
        Orders.bill(backend, me, "11", 120, 20, 8.8);
        OrderListActivity a = open(1);
        assertTrue(((RadioButton) a.findViewById(R.id.rb_goods)).isChecked());
        Fragment goods = section(a);
        assertTrue(goods instanceof GoodsOrderFragment);
        // seckill and cart orders
        idleUntil(() -> rows(page(goods, 0)) == 2);
        // The cart order was made after the seckill order, so it is row 0, in line with the
        // newest-first order.
        assertTrue(texts(row(page(goods, 0), 0)).contains("回锅肉"));
        assertTrue(texts(row(page(goods, 0), 1)).containsAll(Arrays.asList("亲子乐园单人票秒杀", "39.00", "待支付")));

        a.findViewById(R.id.rb_unline).performClick();
        Fragment unLine = section(a);
        assertTrue(unLine instanceof UnLineOrderFragment);
        idleUntil(() -> rows(unLine.getView()) == 1);
        assertTrue(texts(row(unLine.getView(), 0)).containsAll(Arrays.asList("待支付", "提交订单",
                "消费总额：￥120.00", "不参与优惠金额：￥20.00", "优惠折扣：8.8", "108.00")));
        a.findViewById(R.id.rb_peisong).performClick();
        assertTrue(section(a) instanceof GroupOrderFragment);
        a.findViewById(R.id.rb_goods).performClick();
        // Going back to goods must re-show the same fragment instance, so a section keeps its
        // loaded pages across switches.
        assertTrue(section(a) == goods);
    }

    @Test
    public void rowPaysCancelsAndDeletes() {
        loginAs("13913010003");
        ListBean first = buy("2005", "singleGroup");
        ListBean second = buy("2005", "singleGroup");
        View all = page(section(open(-1)), 0);
        idleUntil(() -> rows(all) == 2);

        paid(second);
        tap(row(all, 0), "立即支付");
        payByWechat();
        awaitToast("该订单不是待支付状态");
        tap(row(all, 1), "立即支付");
        payByWechat();
        awaitToast("未安装微信或微信版本过低");
        assertEquals("wechat", details(first.getId()).getPayWay());

        // Cancel changes the row in place, and details then report state 3. Delete removes the
        // row, after which details returns null.
        tap(row(all, 1), "取消订单");
        confirm();
        idleUntil(() -> find(row(all, 1), "已取消") != null);
        assertEquals(3, details(first.getId()).getState());
        tap(row(all, 1), "删除订单");
        confirm();
        idleUntil(() -> rows(all) == 1);
        assertNull(details(first.getId()));
    }

    @Test
    public void rowQrReviewAndDetails() throws Exception {
        loginAs("13913010004");
        ListBean used = buy("3003", "setMeal");
        done(used);
        ListBean toUse = buy("2005", "singleGroup");
        paid(toUse);
        OrderListActivity a = open(-1);
        Fragment group = section(a);
        View toUseList = page(group, 2);
        idleUntil(() -> rows(toUseList) == 1);
        tap(row(toUseList, 0), "二维码");
        assertEquals("fantuan-" + toUse.getId(), qrText());
        row(toUseList, 0).findViewById(R.id.ll_content).performClick();
        assertEquals(toUse.getId(), started(a, SetmealOrderDetailsActivity.class).getStringExtra("id"));

        View toReview = page(group, 3);
        idleUntil(() -> rows(toReview) == 1);
        tap(row(toReview, 0), "评价");
        // The review intent must carry the order id, the order number, shop "21" and type
        // "setMeal". That same intent then launches CommentActivity, so the submit goes through
        // the real screen.
        Intent write = started(a, CommentActivity.class);
        assertEquals(Arrays.asList(used.getId(), used.getOrderNo(), "21", "setMeal"), Arrays.asList(write.getStringExtra("orderId"),
                write.getStringExtra("orderNo"), write.getStringExtra("shopId"), write.getStringExtra("type")));
        CommentActivity c = launch(CommentActivity.class, write);
        ((EditText) c.findViewById(R.id.et_content)).setText("好吃");
        c.findViewById(R.id.btn_submit).performClick();
        // the review reloads the completed tabs, the one of orders to review too
        idleUntil(() -> rows(toReview) == 0);
        // Once reviewed, the order's row on page 4 offers 查看评价, which opens ShowCommentActivity
        // with the order id.
        View done = page(group, 4);
        idleUntil(() -> find(done, "查看评价") != null);
        tap(done, "查看评价");
        assertEquals(used.getId(), started(a, ShowCommentActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void hostedDeliveryListShowsDeliveredGroupOrdersWithCancelApplyAndReceipt() {
        loginAs("13913010005");
        ListBean waiting = buyDelivered("2005", "singleGroup");
        paid(waiting);
        ListBean onWay = buyDelivered("2005", "singleGroup");
        paid(onWay);
        Orders.delivery(backend, onWay.getId(), 2);
        ListBean arrived = buyDelivered("2005", "singleGroup");
        paid(arrived);
        Orders.delivery(backend, arrived.getId(), 3);
        buy("2005", "singleGroup");
        paid(deliver("4001"));
        OrderListActivity a = open(9);
        // The delivery fragment is added by hand into R.id.re_content. commitNow makes its view
        // exist before page() reads it.
        DistributionOrderFragment delivery = new DistributionOrderFragment();
        a.getSupportFragmentManager().beginTransaction().add(R.id.re_content, delivery).commitNow();
        idleUntil(() -> rows(page(delivery, 0)) == 3);
        View all = page(delivery, 0);
        // The order with delivery 3 shows 待确认 and 确认收货, the one with delivery 2 shows 配送中, and the
        // untouched one shows 等待接单. Newest first, that is row 0, row 1 and row 2.
        assertTrue(texts(row(all, 0)).containsAll(Arrays.asList("订单号" + arrived.getOrderNo(), "待确认", "取消订单", "确认收货")));
        assertTrue(texts(row(all, 1)).containsAll(Arrays.asList("订单号" + onWay.getOrderNo(), "配送中", "取消订单")));
        assertEquals(Arrays.asList("订单号" + waiting.getOrderNo(), "等待接单", "冒菜单人餐拼团", "实付：￥", "25.90", "取消订单"),
                texts(row(all, 2)));
        assertEquals(0, rows(page(delivery, 1)));
        assertEquals(3, rows(page(delivery, 2)));

        // Cancelling an order that is on its way turns into a request: the row shows 等待确认 and the
        // backend's cancelAudit becomes 3.
        tap(row(all, 1), "取消订单");
        confirm();
        idleUntil(() -> find(row(all, 1), "等待确认") != null);
        assertEquals(3, details(onWay.getId()).getCancelAudit());
        // Confirming receipt sets state 2. The review then goes out with type "twoGroup", not the
        // "singleGroup" the order was bought as.
        tap(row(all, 0), "确认收货");
        idleUntil(() -> find(row(all, 0), "已确认") != null);
        assertEquals(2, details(arrived.getId()).getState());
        tap(row(all, 0), "评价");
        assertEquals("twoGroup", started(a, CommentActivity.class).getStringExtra("type"));
        row(all, 0).findViewById(R.id.ll_content).performClick();
        assertEquals(arrived.getId(), started(a, SetmealOrderDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void offlineRowsPayReviewDeleteAndOpenDetails() {
        String me = loginAs("13913010006").getId();
        String first = Orders.bill(backend, me, "21", 200, 0, 8.5);
        String second = Orders.bill(backend, me, "11", 120, 20, 8.8);
        OrderListActivity a = open(2);
        View list = section(a).getView();
        idleUntil(() -> rows(list) == 2);
        // a failed load-more keeps the rows and is asked again for page 2
        SmartRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        assertEquals("2", retriedPage("userOrderApi/ordersQuery", "pageNum", refresh::autoLoadMore));
        // The recycler must still be visible after the failed load-more, with no error view over
        // the rows.
        assertTrue(list.findViewById(R.id.recycler).isShown());
        tap(row(list, 1), "提交订单");
        payByWechat();
        awaitToast("未安装微信或微信版本过低");
        // Payment is completed by the backend notify, not by the app. autoRefresh then reloads the
        // list, and row 1 (first, the older bill) must read 170.00, which is 200 × 0.85.
        Orders.payNotify(backend, details(first).getOrderNo());
        refresh.autoRefresh();
        idleUntil(() -> find(row(list, 1), "评价") != null);
        assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("已完成", "170.00", "删除订单")));
        tap(row(list, 1), "评价");
        Intent write = started(a, CommentActivity.class);
        assertEquals(Arrays.asList(first, "21", "unLine"), Arrays.asList(write.getStringExtra("orderId"),
                write.getStringExtra("shopId"), write.getStringExtra("type")));
        tap(row(list, 1), "删除订单");
        confirm();
        idleUntil(() -> rows(list) == 1);
        assertNull(details(first));
        // Offline rows open their details on a click of the whole row, not of an ll_content child.
        row(list, 0).performClick();
        assertEquals(second, started(a, UnLineOrderDetailsActivity.class).getStringExtra("id"));
    }
}
