/*
 * Robolectric tests of scanning a QR code from the group tab. Each frame is rendered as a PNG
 * file, and its path goes into the xqrcode.frame system property for QyRCodeActivity to read. The
 * scanner is built from the intent the tab started, and its result is handed back to MainActivity.
 * Outcomes are checked through the next started screen or the latest toast; the refusals cover
 * foreign and non-order codes, a blank frame, a denied camera and a logged-out user.
 */
package com.obnoria.fantuanuser.tabs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.index.QyRCodeActivity;
import com.obnoria.fantuanuser.fragment.GroupFragment;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.QRCodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A9 scan an order's QR code on the home tab: the order is looked up and its details screen opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends TabsBase {

    /**
     * The frame path is a JVM-wide property, so it is cleared to keep later scanners from reading
     * a stale file.
     */
    @After
    public void noFrame() {
        System.clearProperty("xqrcode.frame");
    }

    @Test
    public void scannedOrderOpensItsDetails() throws Exception {
        loginAs("13900090009");
        // The order is bought through the app's own Retrofit interfaces as the logged-in user. The
        // newest entry of the order list then gives its id, which is encoded into the code.
        HashMap<String, String> buy = new HashMap<>();
        buy.put("spuId", "3002");
        buy.put("num", "1");
        buy.put("type", "setMeal");
        buy.put("isDelivery", "0");
        buy.put("payWay", "alipay");
        NetWorkManager net = NetWorkManager.getInstance(RuntimeEnvironment.getApplication());
        net.retrofit.create(HomeInterface.class).payConfirmOrder(buy).blockingFirst();
        String orderId = net.retrofit.create(PersonalInterface.class).orderList(new HashMap<>())
                .blockingFirst().getData().getList().get(0).getId();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = main("1", "成都市");
        scan(main, qr("fantuan-" + orderId));
        Intent details = started(main);
        assertEquals("SetmealOrderDetailsActivity", screen(details));
        assertEquals(orderId, details.getStringExtra("id"));
    }

    /** Someone else's order, a code that is no order, a frame without a code, no camera, no login. */
    @Test
    public void scanRulesAndRefusals() throws Exception {
        loginAs("13900090019");
        MainActivity main = main("1", "成都市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An order that is not this user's answers with a toast, and no details screen opens.
        scan(main, qr("fantuan-8011"));
        idleUntil(() -> "该顶单已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Text that is not an order code is shown back as a toast.
        scan(main, qr("hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // A white frame holds no code, so the scanner's error toast appears and no screen is
        // started.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        scan(main, png(blank));
        assertEquals(main.getString(R.string.xqrcode_error), ShadowToast.getTextOfLatestToast());
        assertNull(started(main));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        GroupFragment group = tab(main, "main_life");
        view(group, R.id.im_scanning).performClick();
        answerPermissions(main, false);
        assertEquals("没有获取到相机权限", ShadowToast.getTextOfLatestToast());

        // After logout the scan button goes to login before any camera request.
        com.obnoria.fantuanuser.util.UserInfoCacheUtil.logOut(main);
        view(group, R.id.im_scanning).performClick();
        assertEquals("LoginActivity", screen(started(main)));
    }

    /** Taps the scan button, lets the scanner read the frame file and hands its answer back to the home tab. */
    private static void scan(MainActivity main, File frame) {
        // The property must be set before the tap, since the scanner built below reads the frame
        // from it.
        System.setProperty("xqrcode.frame", frame.getPath());
        view(tab(main, "main_life"), R.id.im_scanning).performClick();
        Intent request = started(main);
        assertEquals("QyRCodeActivity", screen(request));
        QyRCodeActivity scanner = Robolectric.buildActivity(QyRCodeActivity.class, request).setup().get();
        // Idling lets the scanner decode the frame and finish with result 122. Its result intent
        // is then forwarded to MainActivity, and the tab acts on it in the second idle.
        shadowOf(getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(122, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private static File qr(String text) throws Exception {
        // Renders the text as a 300×300 black-on-white QR bitmap and saves it the way any frame is
        // saved.
        return png(QRCodeUtil.createQRCodeBitmap(text, 300, 300, "UTF-8", "H", "2", Color.BLACK, Color.WHITE));
    }

    private static File png(Bitmap b) throws Exception {
        // A temp file removed when the JVM exits. PNG is lossless, so the quality value has no
        // effect and the pixels stay exact for decoding.
        File f = File.createTempFile("frame", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
