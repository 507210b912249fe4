/*
 * Robolectric tests of the mine tab, MineFragment, in a logged-out and a logged-in state. Each
 * test opens the tab through its radio button and taps shortcuts one by one, taking each intent
 * MainActivity starts to check its screen and extras. The logged-in test also changes the user's
 * balance in the shared store, returns a withdrawal result and checks that the tab reloads under a
 * comma-decimal locale. Finally it walks the hotline dialog through to its call confirmation.
 */
package com.obnoria.fantuanuser.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.dialog.CustomerServiceDialog;
import com.obnoria.fantuanuser.dialog.InvitationDialog;
import com.obnoria.fantuanuser.entity.LoginEntity;
import com.obnoria.fantuanuser.fragment.MineFragment;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A5 the mine tab (个人中心). */
public class MineTabTest extends TabsBase {

    /**
     * Clicking the radio button shows the tab before it is looked up by its tag.
     */
    private MineFragment mineTab(MainActivity main) {
        main.findViewById(R.id.rb_my).performClick();
        return tab(main, "main_my");
    }

    private static String text(MineFragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** Logged out: placeholders, and every personal shortcut asks to log in first (not 合作 and 设置). */
    @Test
    public void loggedOutShowsPlaceholdersAndAsksToLogIn() {
        MainActivity main = main("1", "成都市");
        MineFragment mine = mineTab(main);
        assertEquals("未登录", text(mine, R.id.tv_user_name));
        assertEquals("0.00", text(mine, R.id.tv_balance));
        assertEquals("0.00", text(mine, R.id.tv_amountWithdrawn));
        // Every personal shortcut must send a logged-out user to LoginActivity with action back,
        // one intent per tap.
        for (int id : new int[]{R.id.user_head, R.id.btn_team, R.id.btn_income, R.id.btn_extract, R.id.btn_invitation,
                R.id.btn_order, R.id.btn_collect, R.id.btn_address, R.id.btn_qrcode}) {
            view(mine, id).performClick();
            Intent login = started(main);
            assertEquals("LoginActivity", screen(login));
            assertEquals("back", login.getStringExtra("action"));
        }
        // Cooperation and settings are open without a login, so they start their own screens.
        view(mine, R.id.btn_cooperation).performClick();
        assertEquals("BusinessCooperationActivity", screen(started(main)));
        view(mine, R.id.btn_setting).performClick();
        assertEquals("SetingsActivity", screen(started(main)));
    }

    /** Logged in: the profile, each shortcut's screen with its extras, a reload after a withdrawal, the hotline. */
    @Test
    public void loggedInProfileShortcutsAndHotline() {
        LoginEntity.DataBean me = loginAs("13900090003");
        MainActivity main = main("1", "成都市");
        MineFragment mine = mineTab(main);
        // The profile arrives asynchronously. The phone is masked to its first three and last four
        // digits, and the default name ends in the same last four digits.
        idleUntil(() -> text(mine, R.id.tv_user_phone).equals("139****0003"));
        assertEquals("用户0003", text(mine, R.id.tv_user_name));
        assertEquals("0.00", text(mine, R.id.tv_balance));

        String[][] shortcuts = {{"user_head", "UserInfoActivity"}, {"btn_income", "MyIncomeActivity"},
                {"btn_order", "OrderListActivity"}, {"btn_collect", "MyCollectionActivity"},
                {"btn_cooperation", "BusinessCooperationActivity"}, {"btn_setting", "SetingsActivity"}};
        for (String[] s : shortcuts) {
            // The id name is resolved to its resource id at run time so one table drives the loop,
            // and the name doubles as the assertion message to show which shortcut failed.
            view(mine, main.getResources().getIdentifier(s[0], "id", main.getPackageName())).performClick();
            assertEquals(s[0], s[1], screen(started(main)));
        }
        view(mine, R.id.btn_team).performClick();
        // The -1 default makes a missing extra fail; a new user's team count is 0.
        assertEquals(0, started(main).getIntExtra("teamNum", -1));
        view(mine, R.id.btn_address).performClick();
        assertEquals("地址管理", started(main).getStringExtra("action"));
        view(mine, R.id.btn_qrcode).performClick();
        Intent qr = started(main);
        assertEquals("QRExtensionActivity", screen(qr));
        assertEquals(me.getReCode(), qr.getStringExtra("reCode"));
        view(mine, R.id.btn_invitation).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InvitationDialog);

        view(mine, R.id.btn_extract).performClick();
        Intent withdraw = started(main);
        assertEquals("WithdrawActivity", screen(withdraw));
        assertEquals(0f, withdraw.getFloatExtra("balance", -1), 0);
        // The balance is raised in the shared store so that only the reload after the withdrawal
        // result can show it.
        backend.store.find(backend.store.users, me.getId()).addProperty("balance", 66.5);
        Locale given = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma-decimal locale: the entry still reads the balance
        try {
            shadowOf(main).receiveResult(withdraw, 122, null);
            // Result 122 makes the tab reload, and 66.5 is shown with two decimals and a dot even
            // under the German default locale.
            idleUntil(() -> text(mine, R.id.tv_balance).equals("66.50"));
            view(mine, R.id.btn_extract).performClick();
            assertEquals(66.5f, started(main).getFloatExtra("balance", -1), 0);
        } finally {
            // The default locale is restored even on failure, since it is JVM-wide and would leak
            // into later tests.
            Locale.setDefault(given);
        }

        view(mine, R.id.btn_phone).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomerServiceDialog);
        Dialog hotline = ShadowDialog.getLatestDialog();
        assertTrue(hotline.isShowing());
        assertTrue(texts(hotline.getWindow().getDecorView()).contains("联系电话:400-800-1234"));
        // Tapping call opens a confirmation naming the same hotline number.
        hotline.findViewById(R.id.call_phone).performClick();
        assertEquals("是否拨打 400-800-1234", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
