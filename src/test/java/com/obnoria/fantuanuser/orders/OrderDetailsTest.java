/*
 * Walks the details screen of three order types, delivered goods, set meal and in-shop bill,
 * checking the text shown and each button and row action. open() launches a screen by order id and
 * waits for a given text. shopRows() checks the navigation, shop and call rows that all three
 * screens offer for shop 11. The OrderTestBase helpers tap, started, confirm and details drive the
 * clicks and read the order back from the backend. Orders are made with deliver, buy or
 * Orders.bill, then moved on with paid, payNotify or verify to reach later states.
 */
package com.obnoria.fantuanuser.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.CommentActivity;
import com.obnoria.fantuanuser.activity.personal.GoodsOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.SetmealOrderDetailsActivity;
import com.obnoria.fantuanuser.activity.personal.ShowCommentActivity;
import com.obnoria.fantuanuser.activity.personal.UnLineOrderDetailsActivity;
import com.obnoria.fantuanuser.backend.Orders;
import com.obnoria.fantuanuser.entity.OrderListEntity.DataBean.ListBean;
import com.obnoria.fantuanuser.map.NavigationActivity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.xl.ratingbar.MyRatingBar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** E2: the details screen of each order type with the actions of its buttons and rows. */
public class OrderDetailsTest extends OrderTestBase {

    /**
     * The screen gets only the order id. The wait ends when the given text appears, which shows
     * that the order has loaded.
     */
    private static <T extends Activity> T open(Class<T> type, String id, String shown) {
        T a = launch(type, new Intent().putExtra("id", id));
        idleUntil(() -> find(a.getWindow().getDecorView(), shown) != null);
        return a;
    }

    /** The shop row (name, call, navigation) of shop 11 as every details screen offers it. */
    private static void shopRows(Activity a, int callId) {
        // Navigation starts NavigationActivity with the shop's latitude, longitude and address as
        // string extras.
        a.findViewById(R.id.tv_navigation).performClick();
        Intent nav = started(a, NavigationActivity.class);
        assertEquals(Arrays.asList("30.5745", "104.0632", "成都市锦江区春熙路88号"), Arrays.asList(nav.getStringExtra("lat"),
                nav.getStringExtra("lon"), nav.getStringExtra("address")));
        a.findViewById(R.id.ll_shop).performClick();
        assertEquals("11", started(a, ShopDetailsActivity.class).getStringExtra("id"));
        // CALL_PHONE is granted before the call row is tapped, so the tap leads to the confirm
        // dialog with the shop's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(callId).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打 028-85551234", shadowOf(call).getMessage().toString());
        // The dial intent is started only after the positive button and an idle main looper; its
        // data is "tel:" plus the number.
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("tel:028-85551234", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void goodsOrderShowsDeliveryAndPaysCancelsDeletes() {
        loginAs("13913020001");
        ListBean o = deliver("4001");
        JsonObject shop = backend.store.find(backend.store.shops, "11");
        // The stored star is 2 while the page loads and 9 afterwards. The bar then equals the
        // shop-details star halved only if neither read takes this stored field at its own time.
        shop.addProperty("star", 2); // a seed rating its comments have moved away from
        GoodsOrderDetailsActivity a = open(GoodsOrderDetailsActivity.class, o.getId(), "待付款");
        shop.addProperty("star", 9);
        assertEquals(api(HomeInterface.class).shopDetails("11").blockingFirst().getData().getStar() / 2,
                ((MyRatingBar) a.findViewById(R.id.rating_bar)).getStar(), 0);
        View root = a.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(Arrays.asList("川味小馆", "联系人：小测", "联系电话：13900000000",
                "详细地址：成都市锦江区红星路1号", "回锅肉", "32.00", "X1", "订单编号：" + o.getOrderNo(),
                "用户账号：13913020001", "订单总额：¥38.00", "取消订单", "立即支付")));
        shopRows(a, R.id.im_call_phone);
        // The first goods row under the scroll view opens that goods' detail page.
        row((View) a.findViewById(R.id.nest_scroll), 0).performClick();
        assertEquals("4001", started(a, IndexGoodsDetailsActivity.class).getStringExtra("id"));

        // Paying by WeChat fails with the not-installed toast, but the order already records
        // wechat as its pay way.
        tap(root, "立即支付");
        payByWechat();
        awaitToast("未安装微信或微信版本过低");
        assertEquals("wechat", details(o.getId()).getPayWay());
        // Cancelling turns the status into "已取消", after which a confirmed delete finishes the
        // screen and removes the order.
        tap(root, "取消订单");
        idleUntil(() -> find(root, "已取消") != null);
        tap(root, "删除订单");
        confirm();
        idleUntil(a::isFinishing);
        assertNull(details(o.getId()));
    }

    @Test
    public void setMealOrderShowsQrThenReviewThenItsReview() throws Exception {
        loginAs("13913020002");
        ListBean o = buy("3001", "setMeal");
        paid(o);
        SetmealOrderDetailsActivity a = open(SetmealOrderDetailsActivity.class, o.getId(), "待使用");
        View root = a.getWindow().getDecorView();
        // Bought as "setMeal", the order is stored with type "activityMeal", and the same type is
        // passed on to the review page.
        assertEquals("activityMeal", details(o.getId()).getType());
        // The screen shows only the date part of the final use time, the text before its first
        // space.
        String end = details(o.getId()).getFinalUseTime();
        assertTrue(texts(root).containsAll(Arrays.asList("川味四人超值套餐", "168.00", "X1", "返现金额: ￥10.00",
                "使用结束时间：" + end.substring(0, end.indexOf(' ')), "取消订单", "二维码")));
        tap(root, "二维码");
        // The QR encodes "fantuan-" followed by the order id.
        assertEquals("fantuan-" + o.getId(), qrText());
        a.findViewById(R.id.ll_goods).performClick();
        assertEquals("3001", started(a, IndexGoodsDetailsActivity.class).getStringExtra("id"));
        shopRows(a, R.id.im_call_phone);

        // After verify the order is used, and a fresh screen offers "评价".
        Orders.verify(backend, o.getId());
        SetmealOrderDetailsActivity done = open(SetmealOrderDetailsActivity.class, o.getId(), "评价");
        View page = done.getWindow().getDecorView();
        tap(page, "评价");
        Intent write = started(done, CommentActivity.class);
        assertEquals("activityMeal", write.getStringExtra("type"));
        CommentActivity c = launch(CommentActivity.class, write);
        ((EditText) c.findViewById(R.id.et_content)).setText("环境不错");
        c.findViewById(R.id.btn_submit).performClick();
        idleUntil(c::isFinishing);
        // Passing the review page's result code back makes the screen reload and offer "查看评价".
        shadowOf(done).receiveResult(write, shadowOf(c).getResultCode(), null);
        idleUntil(() -> find(page, "查看评价") != null);
        tap(page, "查看评价");
        assertEquals(o.getId(), started(done, ShowCommentActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void offlineOrderPaysThenShowsPaymentAndDeletes() {
        String me = loginAs("13913020003").getId();
        // A bill of 120 with 20 excluded from the 8.8 discount: (120 − 20) × 0.88 + 20 = 108.00,
        // the amount shown as paid.
        String id = Orders.bill(backend, me, "11", 120, 20, 8.8);
        UnLineOrderDetailsActivity a = open(UnLineOrderDetailsActivity.class, id, "待付款");
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("川味小馆", "消费总额：￥120.00",
                "不参与优惠金额：￥20.00", "优惠折扣：8.8", "实付金额：¥108.00")));
        a.findViewById(R.id.rb_wechat).performClick();
        a.findViewById(R.id.tv_submit).performClick();
        awaitToast("未安装微信或微信版本过低");
        // The WeChat attempt leaves the bill unpaid, and the payment notify completes it.
        Orders.payNotify(backend, details(id).getOrderNo());

        // Reopened so the screen loads the completed bill with its pay way and review action; this
        // screen's call row has a different id.
        a = open(UnLineOrderDetailsActivity.class, id, "已完成");
        View root = a.getWindow().getDecorView();
        assertTrue(texts(root).containsAll(Arrays.asList("用户账号：13913020003", "支付方式：微信支付", "评价")));
        shopRows(a, R.id.call_phone);
        tap(root, "评价");
        assertEquals("unLine", started(a, CommentActivity.class).getStringExtra("type"));
        // Deleting needs the confirm dialog, then finishes the screen and removes the bill.
        a.findViewById(R.id.tv_del).performClick();
        confirm();
        idleUntil(a::isFinishing);
        assertNull(details(id));
    }
}
