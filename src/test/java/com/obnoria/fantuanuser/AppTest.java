/*
 * Base for the Robolectric tests that drive the app's screens against an in-process backend.
 * Before every test it repoints the app's network layer, resets the EventBus singleton and makes
 * Rx io work run on the subscribing thread. Helpers then build activities, pump the paused main
 * looper until a condition holds, and search or tap view trees by visible text. Other helpers lay
 * out RecyclerViews at a fixed width and reach into the backend by reflection to read stored
 * records or fail a route once.
 */
package com.obnoria.fantuanuser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ccys.qyuilib.verify.MD5Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnoria.fantuanuser.backend.Backend;
import com.obnoria.fantuanuser.backend.Handler;
import com.obnoria.fantuanuser.backend.Json;
import com.obnoria.fantuanuser.backend.Store;
import com.obnoria.fantuanuser.entity.LoginEntity;
import com.obnoria.fantuanuser.network.LoginInterface;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the job tests: the replacement backend runs on 127.0.0.1 and Api.HOST points at it before the app's
 * NetWorkManager is built (once per test, so its broadcasts reach this test's application).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    /**
     * Static, so it is started by the first test in the JVM and reused by all later ones; records
     * written by earlier tests stay in its store.
     */
    protected static Backend backend;

    @Before
    public void pointAppAtBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start();
        }
        // Reassigned before every test because a test may point HOST elsewhere (ProfileTest's
        // network-down case does), and the change would otherwise leak into later tests.
        Api.HOST = backend.baseUrl();
        // Nulling the private static singleton makes the next getInstance build a new manager,
        // which reads the HOST just set.
        Field instance = NetWorkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // requests run on the thread that subscribes (their results still reach the main looper), so what a
        // screen shows is settled whenever the looper is idle
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        // a new EventBus too: earlier tests' screens stay registered on the old one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // With defaultInstance null, the next EventBus.getDefault call creates a fresh bus.
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the paused main looper until cond holds: background Rx results are posted to it. */
    protected static void idleUntil(BooleanSupplier cond) {
        // Each pass runs everything queued on the main looper, then checks cond. It sleeps 10 ms
        // between passes so background work can post more, and fails the test after 10 s of wall
        // time. Called with a condition that is always true, it is a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent becomes an empty one. setup runs the activity through create, start,
        // resume and visible, so its views exist and are attached when it is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? new Intent() : intent);
        return c.setup().get();
    }

    /** One of the app's Retrofit services, as NetWorkManager builds them. */
    protected static <T> T api(Class<T> service) {
        // Created from the same Retrofit instance the app uses, so calls go to the backend through
        // the app's own client.
        return NetWorkManager.getInstance(RuntimeEnvironment.getApplication()).retrofit.create(service);
    }

    /** Signs in the way LoginActivity does (timestamp, signed code request, login with the SMS code) and stores the token. */
    protected static LoginEntity.DataBean loginAs(String phone) {
        LoginInterface login = api(LoginInterface.class);
        // Each blockingFirst runs its call here and waits for it. The timestamp goes into the MD5
        // signature of the code request, and the code is then read back from the backend's store
        // for that phone.
        long time = login.timeStamp(phone).blockingFirst().getData();
        login.getMsgCode(phone, "user", MD5Utils.MD5(phone + time + "YOUR_SIGN_SALT"), "userLogin").blockingFirst();
        HashMap<String, String> map = new HashMap<>();
        map.put("account", phone);
        map.put("msgCode", backend.store.lastCode(phone));
        LoginEntity entity = login.login(map).blockingFirst();
        // Only token and reCode are saved; nothing else LoginActivity does after login is repeated
        // here.
        UserInfoCacheUtil.saveUserToken(entity.getData().getToken());
        UserInfoCacheUtil.saveUserReCode(entity.getData().getReCode());
        return entity.getData();
    }

    /** The records of one kind (complaints, feedback, ...) that the backend keeps in its ledger, a class of its own package. */
    protected static List<JsonObject> ledger(String kind) throws Exception {
        // Ledger and its static of(Store) are looked up by name. kind must name one of its fields
        // holding a JsonArray; any other name throws NoSuchFieldException.
        Class<?> ledger = Class.forName("com.obnoria.fantuanuser.backend.Ledger");
        Method of = ledger.getDeclaredMethod("of", Store.class);
        of.setAccessible(true);
        Field f = ledger.getDeclaredField(kind);
        f.setAccessible(true);
        return Json.objects((JsonArray) f.get(of.invoke(null, backend.store)));
    }

    /**
     * Runs step (a load-more) once while the backend fails path (HTTP 500), then once more as served, and returns
     * the param (the page number) that the second run asks for.
     */
    @SuppressWarnings("unchecked")
    protected static String retriedPage(String path, String param, Runnable step) {
        // The private routes map and the current route's handler are read first, so the retry can
        // be answered by the real handler and the route restored afterwards.
        Map<String, Object> routes;
        Object route;
        Handler served;
        try {
            Field f = Backend.class.getDeclaredField("routes");
            f.setAccessible(true);
            routes = (Map<String, Object>) f.get(backend);
            route = routes.get(path);
            Field handler = route.getClass().getDeclaredField("handler");
            handler.setAccessible(true);
            served = (Handler) handler.get(route);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        List<String> asked = new ArrayList<>();
        // While this route is in place, the handler throws, so the step's request fails.
        backend.route(path, false, r -> {
            throw new IllegalStateException("down");
        });
        step.run();
        idleUntil(() -> true);
        // The retry records the param it is asked for, then answers as the original handler would.
        backend.route(path, false, r -> {
            asked.add(r.p(param));
            return served.handle(r);
        });
        try {
            step.run();
            idleUntil(() -> true);
        } finally {
            routes.put(path, route);
        }
        // Exactly one request must reach the path on the retry. For example, if the app asks again
        // for page 2 after the failed attempt, asked holds "2" and that is returned.
        assertEquals(1, asked.size());
        return asked.get(0);
    }

    /** The text of the QR code an ImageView shows (the app draws codes with no margin: read as a pure code). */
    protected static String qrText(ImageView v) throws Exception {
        // The drawable must be a BitmapDrawable, or the cast throws. getPixels then fills px row
        // by row with ARGB ints, the form RGBLuminanceSource takes.
        Bitmap qr = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // PURE_BARCODE makes the reader take the whole image as the code without searching for it.
        // decode throws NotFoundException when no code is read.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))), hints).getText();
    }

    /** The first visible TextView under root whose text is text (blanks around it ignored). */
    protected static TextView find(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it can match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return (TextView) root;
        }
        // Depth-first in child order: the first match wins, and null is returned when nothing
        // matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = find(((ViewGroup) root).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps the clickable view around the visible text under root, once it shows. */
    protected static void tap(View root, String text) {
        idleUntil(() -> find(root, text) != null);
        View v = find(root, text);
        // Climbs to the nearest ancestor with a click listener, so the text must sit inside such a
        // view.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idles once more so whatever the click posted has run before the caller checks.
        idleUntil(() -> true);
    }

    /** Answers the system's permission prompt the activity shows last. */
    protected static void answerPermissions(Activity a, boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // Every requested permission gets the same answer. Granting also records the permissions
        // as granted on the application, so later checkSelfPermission calls agree with the answer.
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        }
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        // Runs whatever the activity posted from its result callback.
        shadowOf(getMainLooper()).idle();
    }

    /** Confirms the open WarningDialog. */
    protected static void confirm() {
        // Acts on the latest dialog Robolectric saw, which must contain R.id.tv_confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** The screen that a started last, once it has, checked to be of type. */
    protected static Intent started(Activity a, Class<?> type) {
        // peek waits without consuming; get then removes the intent from the queue, so a second
        // call checks the next start.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Waits until the list holds n rows, then lays it out. */
    protected static RecyclerView rows(View list, int n) {
        RecyclerView r = (RecyclerView) list;
        // The wait is on the adapter's count, not on views; layout then creates the row views so
        // row can find their holders.
        idleUntil(() -> r.getAdapter().getItemCount() == n);
        layout(r);
        return r;
    }

    /** Lays v out 720 pixels wide, as tall as its content (up to 20000). */
    protected static void layout(View v) {
        // 720 px is 360dp at xhdpi's factor of 2, the width the @Config qualifiers give. AT_MOST
        // 20000 lets the view choose its own height up to that cap, so more rows are laid out than
        // a 640dp screen would hold.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** Row i of the list, laid out as on screen. */
    protected static View row(RecyclerView list, int i) {
        layout(list);
        // Only rows that are bound and laid out are found; a row below the laid-out height gives
        // null and fails the assert.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        assertNotNull("row " + i, h);
        return h.itemView;
    }

    /** The texts of the visible TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Same visibility rule as find, depth-first in child order. Empty texts are skipped and the
     * others are kept untrimmed.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
