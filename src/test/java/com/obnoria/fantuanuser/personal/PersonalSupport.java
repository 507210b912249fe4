/*
 * Shared helpers for the personal-center tests, built on AppTest's backend, api client and
 * view-text tools. They find a user's record in the in-memory store, drive a paid and verified
 * order so a rebate exists, and join view texts with "|" so one contains check can cover a whole
 * row or screen. They also run the main looper's clock, and start or answer activities the way the
 * platform would. All of them are static, so any test class in the package can call them without
 * an instance.
 */
package com.obnoria.fantuanuser.personal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.backend.Orders;
import com.obnoria.fantuanuser.entity.OrderListEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;

import java.time.Duration;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the personal-center tests share: users' records, a rebate, rows' texts, started screens, results. */
abstract class PersonalSupport extends AppTest {

    /** The backend's record of the user signed in with phone. */
    static JsonObject user(String phone) {
        // Linear scan of the store's users by their "account" field. The user must have signed in
        // before, otherwise this throws AssertionError.
        for (int k = 0; k < backend.store.users.size(); k++) {
            JsonObject u = backend.store.users.get(k).getAsJsonObject();
            if (phone.equals(u.get("account").getAsString())) {
                return u;
            }
        }
        throw new AssertionError("no user " + phone);
    }

    /** The user buys a seckill goods by Alipay, the pay platform reports it paid and the shop verifies it: a rebate
     *  record (orderBack). */
    static void earnRebate(String phone) {
        // Places one secKill order for spuId 1002, paid by Alipay, without delivery.
        HashMap<String, String> buy = new HashMap<>();
        buy.put("isDelivery", "0");
        buy.put("payWay", "alipay");
        buy.put("num", "1");
        buy.put("spuId", "1002");
        buy.put("type", "secKill");
        assertEquals(200, api(HomeInterface.class).payConfirmOrder(buy).blockingFirst().getStatus());
        // The first entry of the user's order list is taken as the new order, so the list must put
        // it first when earlier orders exist.
        OrderListEntity.DataBean.ListBean o = api(PersonalInterface.class).orderList(new HashMap<>()).blockingFirst().getData().getList().get(0);
        // Payment is confirmed first and the order is verified after it, the order in which a paid
        // order gets verified.
        Orders.payNotify(backend, o.getOrderNo());
        Orders.verify(backend, o.getId());
    }

    static void grantLocation() {
        // Grants the location permissions the app requests, so screens that need a location load
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(QyPermissionUtil.location_permissions);
    }

    static String screen(Activity a) {
        return String.join("|", texts(a.getWindow().getDecorView()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the app's timers and frames for ms. */
    static void idleFor(long ms) {
        // Moves Robolectric's main-looper clock forward by ms and runs whatever falls due. Nothing
        // runs on a background thread.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts of the row at position, the list laid out as it would be on screen. */
    static String rowText(RecyclerView rv, int position) {
        return String.join("|", texts(row(rv, position)));
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        // Fails with a clear assertion when the id is not on screen, instead of a
        // NullPointerException at the click.
        assertNotNull(v);
        v.performClick();
    }

    /** The screen from started, built the way the platform starts it. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the intent from started and builds the activity through its full setup with it, so
        // the activity sees the same extras the caller sent.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Hands the result that callee set, as it finished, back to caller. */
    static void deliver(Activity caller, Activity callee) {
        // Passes the callee's original intent so the caller can match the result to its request.
        // The following idle runs whatever onActivityResult posted, such as a reload.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
