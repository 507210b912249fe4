/*
 * Tests the personal-center fragment inside a bare AppCompatActivity, both signed in and signed
 * out. host() builds the activity, adds the fragment and keeps the controller in a field. The
 * @After method destroys that host, so every test must call host() exactly once. Menu rows are
 * tapped by position and the next started intent is checked for its target screen and extras. Only
 * the hotline row opens a dialog instead of a screen.
 */
package com.obnoria.fantuanuser.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.WebActivity;
import com.obnoria.fantuanuser.activity.personal.AddressListActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;
import com.obnoria.fantuanuser.activity.personal.QRExtensionActivity;
import com.obnoria.fantuanuser.activity.personal.WalletActivity;
import com.obnoria.fantuanuser.entity.LoginEntity;
import com.obnoria.fantuanuser.fragment.PersonalFragment;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** F6: the personal-center fragment where a host shows it: profile, wallet entry, menu. */
public class PersonalFragmentTest extends PersonalSupport {

    /**
     * Set by host(). closeHost uses it after each test, so a test that never calls host() would
     * fail there on a null.
     */
    private ActivityController<AppCompatActivity> hosting;

    /** The fragment registers on the app's EventBus for as long as its view lives: end it with the test. */
    @After
    public void closeHost() {
        hosting.pause().stop().destroy();
    }

    /**
     * The fragment is committed with commitNow, so its view exists when this returns. The
     * "main_my" tag gives it the same tag the fragment manager would look it up by.
     */
    private AppCompatActivity host() {
        hosting = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = hosting.get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PersonalFragment(), "main_my").commitNow();
        return host;
    }

    /**
     * Returns null if the tap started no activity. Each call takes one intent from the queue, so
     * taps must be checked in the order they were made.
     */
    private static Intent tap(AppCompatActivity host, RecyclerView menu, int row) {
        row(menu, row).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void showsTheProfileAndOpensTheWalletAndTheMenu() {
        LoginEntity.DataBean me = loginAs("13900140601");
        user("13900140601").addProperty("nickname", "小周");
        // The balance 66.5 is expected as "66.50" on both the fragment and the wallet, so both
        // must format it to two decimals.
        user("13900140601").addProperty("balance", 66.5);
        AppCompatActivity host = host();
        View root = host.getWindow().getDecorView();
        idleUntil(() -> screen(host).contains("小周"));
        assertEquals("66.50", ((TextView) host.findViewById(R.id.tv_balance)).getText().toString());

        click(root, R.id.ll_wallet);
        WalletActivity wallet = follow(host, WalletActivity.class);
        idleUntil(() -> ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString().equals("66.50"));

        // The menu is expected to have 7 rows. Rows 0, 2, 3 and 4 are checked by position, so
        // reordering the menu changes which screen each tap expects.
        RecyclerView menu = rows(root.findViewById(R.id.recycler), 7);
        assertTrue(rowText(menu, 4), rowText(menu, 4).equals("客服热线|周一至周五10:00-17:00  (节假日除外)"));
        Intent qr = tap(host, menu, 0);
        assertEquals(QRExtensionActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(me.getReCode(), qr.getStringExtra("reCode"));
        assertEquals(me.getId(), qr.getStringExtra("userId"));
        Intent addresses = tap(host, menu, 2);
        assertEquals(AddressListActivity.class.getName(), addresses.getComponent().getClassName());
        assertEquals("地址管理", addresses.getStringExtra("action"));
        Intent join = tap(host, menu, 3);
        assertEquals(WebActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("userSettledIn", join.getStringExtra("type_key"));

        row(menu, 4).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog hotline = ShadowDialog.getLatestDialog();
        // The dialog's texts are joined with "|" so both hotline numbers can be checked in one
        // assertion.
        String numbers = String.join("|", texts(hotline.getWindow().getDecorView()));
        assertTrue(numbers, numbers.contains("400-800-1234") && numbers.contains("028-88886666"));
    }

    @Test
    public void signedOutItShowsPlaceholdersAndTheWalletAsksForLogin() {
        // Clears the cached sign-in before the fragment is built, so it draws placeholders and a
        // 0.00 balance.
        UserInfoCacheUtil.logOut(RuntimeEnvironment.getApplication());
        AppCompatActivity host = host();
        idleUntil(() -> screen(host).contains("未登录"));
        assertEquals("0.00", ((TextView) host.findViewById(R.id.tv_balance)).getText().toString());
        click(host.getWindow().getDecorView(), R.id.ll_wallet);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is opened with action "back", not the wallet.
        assertEquals("back", next.getStringExtra("action"));
    }
}
