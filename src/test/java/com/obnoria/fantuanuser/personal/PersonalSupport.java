package com.obnoria.fantuanuser.personal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.backend.Orders;
import com.obnoria.fantuanuser.entity.OrderListEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;

import java.time.Duration;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the personal-center tests share: the app's Retrofit services, rows of a list, started screens, results. */
abstract class PersonalSupport extends AppTest {

    static <T> T api(Class<T> service) {
        return NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit.create(service);
    }

    /** The backend's record of the user signed in with phone. */
    static JsonObject user(String phone) {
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
        HashMap<String, String> buy = new HashMap<>();
        buy.put("isDelivery", "0");
        buy.put("payWay", "alipay");
        buy.put("num", "1");
        buy.put("spuId", "1002");
        buy.put("type", "secKill");
        assertEquals(200, api(HomeInterface.class).payConfirmOrder(buy).blockingFirst().getStatus());
        OrderListEntity.DataBean.ListBean o = api(PersonalInterface.class).commentList(new HashMap<>()).blockingFirst().getData().getList().get(0);
        Orders.payNotify(backend, o.getOrderNo());
        Orders.verify(backend, o.getId());
    }

    static void grantLocation() {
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
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the list to hold n rows and lays it out. */
    static RecyclerView list(View root, int id, int n) {
        RecyclerView rv = root.findViewById(id);
        idleUntil(() -> rv.getAdapter().getItemCount() == n);
        return rv;
    }

    /** The texts of the row at position, the list laid out as it would be on screen. */
    static String row(RecyclerView rv, int position) {
        return String.join("|", texts(rowView(rv, position)));
    }

    static View rowView(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** Taps the confirm button of the dialog on top (WarningDialog). */
    static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tv_confirm).performClick();
    }

    /** The screen from started, built the way the platform starts it. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the result that callee set, as it finished, back to caller. */
    static void deliver(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
