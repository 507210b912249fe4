/*
 * Helpers shared by the order tests, in two groups. The first sets up orders through the app's own
 * network interfaces, read synchronously with blockingFirst, plus the backend hooks in Orders. The
 * second reads screens: pager pages, list rows and the latest dialog or toast. Every new order
 * starts from a pay-confirm or cart-settle request paid by alipay. order() takes the order number
 * from the Alipay string in the answer and looks that order up in the user's list, so callers
 * always get a list-row entity. State changes such as paid and done go straight to the backend,
 * never through the UI.
 */
package com.obnoria.fantuanuser.orders;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.backend.Orders;
import com.obnoria.fantuanuser.entity.OrderDetailsEntity;
import com.obnoria.fantuanuser.entity.OrderListEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders of a test's own user, made through the backend's order paths as the app's buy screens make them. */
abstract class OrderTestBase extends AppTest {

    /** An unpaid single-item order (the Alipay request leaves it to pay) of goods bought as type, not delivered. */
    static OrderListEntity.DataBean.ListBean buy(String spuId, String type) {
        // isDelivery "0" means no address is sent. payWay is always alipay so that order() can
        // parse the answer.
        return order(api(HomeInterface.class).payConfirmOrder(single(spuId, type, "0")).blockingFirst());
    }

    /** The same, delivered. */
    static OrderListEntity.DataBean.ListBean buyDelivered(String spuId, String type) {
        // The same request with isDelivery "1", plus the fixed contact and address from toAddress.
        return order(api(HomeInterface.class).payConfirmOrder(toAddress(single(spuId, type, "1"))).blockingFirst());
    }

    /**
     * A fresh map on every call, because toAddress adds to the map it is given. num is always "1".
     */
    private static HashMap<String, String> single(String spuId, String type, String isDelivery) {
        HashMap<String, String> map = new HashMap<>();
        map.put("spuId", spuId);
        map.put("num", "1");
        map.put("type", type);
        map.put("payWay", "alipay");
        map.put("isDelivery", isDelivery);
        return map;
    }

    /**
     * Adds to the given map and returns that same map, so it can wrap single() or the cart request
     * inline.
     */
    private static HashMap<String, String> toAddress(HashMap<String, String> map) {
        map.put("addressId", "1");
        map.put("linkMan", "小测");
        map.put("linkPhone", "13900000000");
        map.put("address", "成都市锦江区红星路1号");
        return map;
    }

    /** An unpaid delivery order of one piece of a shop-11 dish, put in the cart and settled as the cart does. */
    static OrderListEntity.DataBean.ListBean deliver(String spuId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("num", "1");
        map.put("shopId", "11");
        map.put("spuId", spuId);
        // The cart answer's data is read as a map whose "id" is the new cart line's id. The cast
        // fails if the data has any other shape.
        Object line = api(HomeInterface.class).updateShopCar(map).blockingFirst().getData();
        // The same map is reused for settling, so it is cleared first: spuId and num from the cart
        // call must not go into the order request.
        map.clear();
        map.put("carIds", (String) ((Map<?, ?>) line).get("id"));
        map.put("shopId", "11");
        map.put("payWay", "alipay");
        map.put("isDelivery", "1");
        return order(api(HomeInterface.class).savShopCarOrder(toAddress(map)).blockingFirst());
    }

    /** The order the pay answer is for: its Alipay order string names the order number. */
    static OrderListEntity.DataBean.ListBean order(SubmitEntity paying) {
        // A status other than 200 fails at once, with the backend's message as the failure text.
        assertEquals(paying.getMsg(), 200, paying.getStatus());
        // The data is URL-decoded and searched for out_trade_no":" followed by digits, and group 1
        // is the order number. For example, a decoded string holding out_trade_no":"123" yields
        // "123".
        Matcher m = Pattern.compile("out_trade_no\":\"(\\d+)").matcher(URLDecoder.decode((String) paying.getData()));
        m.find();
        HashMap<String, String> q = new HashMap<>();
        // A page size of 100 keeps the new order on the first page; the tests here give one user
        // at most 13 orders.
        q.put("pageSize", "100");
        for (OrderListEntity.DataBean.ListBean o : api(PersonalInterface.class).orderList(q).blockingFirst().getData().getList()) {
            if (o.getOrderNo().equals(m.group(1))) {
                return o;
            }
        }
        // Reached when the number from the pay answer matches no order in the list.
        throw new AssertionError("no order " + m.group(1));
    }

    /** Paid: the pay platform's notify. */
    static void paid(OrderListEntity.DataBean.ListBean o) {
        Orders.payNotify(backend, o.getOrderNo());
    }

    /** Paid and used at the shop: done, open for review. */
    static void done(OrderListEntity.DataBean.ListBean o) {
        paid(o);
        // The order is paid first and then verified by id. After this the order counts as used and
        // is open for review.
        Orders.verify(backend, o.getId());
    }

    /** The order as the backend now has it (null once deleted). */
    static OrderDetailsEntity.DataBean details(String id) {
        return api(PersonalInterface.class).orderDetails(id).blockingFirst().getData();
    }

    // ---- screens ----

    /** Page i of the order pager of a section fragment. */
    static View page(Fragment section, int i) {
        // The page's view is null until that page fragment has been created, and rows() turns that
        // null into -1 so callers can wait on it.
        ViewPager pager = section.getView().findViewById(R.id.view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The rows of a list page (-1 while the page has no view yet). */
    static int rows(View list) {
        // Returns -1 rather than throwing for a page with no view yet, so idleUntil conditions
        // like rows(p) == 1 simply stay false meanwhile.
        return list == null ? -1 : ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /** Row i of a list page, laid out. */
    static View row(View list, int i) {
        return row((RecyclerView) list.findViewById(R.id.recycler), i);
    }

    static Dialog dialog() {
        // Always the latest dialog, so payByWechat and qrText act on whichever dialog opened last.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks WeChat in the open PayDialog and confirms. */
    static void payByWechat() {
        // dialog() is read again for the second click, so both clicks land on the same latest
        // dialog.
        dialog().findViewById(R.id.ct_wechat).performClick();
        dialog().findViewById(R.id.tv_confirm).performClick();
    }

    static void awaitToast(String text) {
        // Waits until the most recent toast has exactly this text; an earlier toast with the same
        // text also matches.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of the QR code the open QRCodeDialog shows. */
    static String qrText() throws Exception {
        return qrText((ImageView) dialog().findViewById(R.id.im_content));
    }
}
