/*
 * Exercises the profile screen and the phone change against the backend. Each test logs in with
 * its own number, opens the screen, acts through its views, dialogs and child activities, then
 * compares the screen with the user record the backend holds for the saved token. Child activities
 * are built from the intents the profile queued, and their results are handed back by hand. Waits
 * are on backend state or on the token being cleared, since saves reach the server asynchronously.
 */
package com.obnoria.fantuanuser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;
import com.obnoria.fantuanuser.activity.personal.TxtEditActivity;
import com.obnoria.fantuanuser.activity.personal.UpdateAccountActivity;
import com.obnoria.fantuanuser.activity.personal.UserInfoActivity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B3: the profile screen (avatar, nickname, sex, birthday, log out); B4: changing the account's phone. */
public class ProfileTest extends AppTest {

    /** Logs in and opens the profile as the Mine tab's avatar does (no extras), once it has loaded. */
    private static UserInfoActivity openProfile(String phone) {
        loginAs(phone);
        UserInfoActivity a = launch(UserInfoActivity.class, null);
        // A non-empty nickname is the sign that the profile request has come back.
        idleUntil(() -> text(a, R.id.tv_user_name).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static JsonObject me() {
        // Looks the user up by the stored token, so assertions see what the server saved. After
        // the token is cleared it no longer finds the user.
        return backend.store.user(UserInfoCacheUtil.loadToken());
    }

    /** Sets the pickers of the latest picker dialog (one, or a row of them) to values, in order, and confirms. */
    private static void pick(int... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        for (int i = 0; i < values.length; i++) {
            // A lone NumberPicker is the sex dialog; otherwise the view is a row with one picker
            // per value, e.g. year, month and day for pick(1992, 5, 17). setValue does not call
            // the picker's change listener.
            NumberPicker p = (NumberPicker) (view instanceof NumberPicker ? view : ((ViewGroup) view).getChildAt(i));
            p.setValue(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileLoadsAndSavesNicknameSexAndBirthday() {
        UserInfoActivity a = openProfile("13910000301");
        // The default nickname ends in the phone's last four digits, 0301 here.
        assertEquals("用户0301", text(a, R.id.tv_user_name));
        assertEquals("女", text(a, R.id.tv_user_sex));

        a.findViewById(R.id.ll_user_name).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        // Request code 100 is what ties the editor's result to the nickname when it comes back.
        assertEquals(100, edit.getIntExtra("request_code", 0));
        TxtEditActivity editor = Robolectric.buildActivity(TxtEditActivity.class, edit).setup().get();
        assertEquals("用户0301", text(editor, R.id.et_input));
        // Blank input is refused and the editor stays open; " 团团 " is then saved without its
        // surrounding blanks, as the checks below show.
        type(editor, R.id.et_input, "  ");
        editor.findViewById(R.id.tv_save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        type(editor, R.id.et_input, " 团团 ");
        editor.findViewById(R.id.tv_save).performClick();
        assertTrue(editor.isFinishing());
        // The two activities were built separately, so the editor's result is passed to the
        // profile by hand.
        shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idleUntil(() -> "团团".equals(me().get("nickname").getAsString()));
        assertEquals("团团", text(a, R.id.tv_user_name));

        a.findViewById(R.id.ll_user_sex).performClick();
        // Index 0 of the picker is stored as sex 1 by the backend.
        pick(0); // 男
        idleUntil(() -> me().get("sex").getAsInt() == 1);
        assertEquals("男", text(a, R.id.tv_user_sex));

        a.findViewById(R.id.ll_user_birthday).performClick();
        pick(1992, 5, 17);
        // Month 5 is sent as -05-; the server keeps a midnight time, while the screen shows the
        // date alone.
        idleUntil(() -> "1992-05-17 00:00:00".equals(me().get("birthday").getAsString()));
        assertEquals("1992-05-17", text(a, R.id.tv_user_birthday));
    }

    @Test
    public void profileOffersARetryWhenTheNetworkIsDown() {
        // Port 1 on loopback: requests fail to connect, and the next test's Before restores HOST.
        Api.HOST = "http://127.0.0.1:1/riceBallLive/";
        UserInfoActivity a = launch(UserInfoActivity.class, null);
        idleUntil(() -> texts(a.getWindow().getDecorView()).contains("网络连接失败，点击重试"));
    }

    @Test
    public void avatarFromGalleryIsUploadedAndSaved() throws Exception {
        // A PNG from the test resources is put under files/gallery before the profile opens.
        File gallery = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery");
        gallery.mkdirs();
        try (InputStream png = getClass().getResourceAsStream("/img/head_default.png")) {
            Files.copy(png, new File(gallery, "me.png").toPath());
        }
        // Storage permissions are granted up front, so no prompt has to be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity a = openProfile("13910000302");

        a.findViewById(R.id.ll_user_head).performClick();
        // Picks the first item of the avatar dialog. The wait covers the upload and the profile
        // update and ends when headImg holds an upload path; the store must also hold a file under
        // that key.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleUntil(() -> me().get("headImg").getAsString().startsWith("upload/"));
        assertNotNull(backend.store.files.get(me().get("headImg").getAsString()));
    }

    @Test
    public void logOutAsksFirstThenClearsTheLogin() {
        UserInfoActivity a = openProfile("13910000303");
        a.findViewById(R.id.tv_logOut).performClick();
        // Cancel leaves the login in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(UserInfoCacheUtil.isLogin());

        a.findViewById(R.id.tv_logOut).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("是否退出登陆?", ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
        warning.findViewById(R.id.tv_confirm).performClick();
        // Confirm clears the login, opens main and finishes the profile.
        assertFalse(UserInfoCacheUtil.isLogin());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // After logout the same tap is refused with a toast instead of the dialog.
        a.findViewById(R.id.tv_logOut).performClick();
        assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the phone change from the profile, with the account the profile loaded. */
    private static UpdateAccountActivity openPhoneChange(String phone) {
        UserInfoActivity info = openProfile(phone);
        info.findViewById(R.id.ll_account).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        // The profile passes the account it loaded to the change screen.
        assertEquals(phone, open.getStringExtra("account"));
        return Robolectric.buildActivity(UpdateAccountActivity.class, open).setup().get();
    }

    private static void askCode(UpdateAccountActivity a, int button) {
        a.findViewById(button).performClick();
        // As in LoginTest, a disabled button marks the code request as accepted.
        idleUntil(() -> !a.findViewById(button).isEnabled());
    }

    @Test
    public void phoneChangeNeedsCodesOfOldAndNewNumber() {
        UpdateAccountActivity a = openPhoneChange("13910000401");
        // The id is read before the change because me looks users up by token, and the change
        // clears the token.
        String id = me().get("id").getAsString();
        assertEquals("13910000401", text(a, R.id.tv_old_phone));

        askCode(a, R.id.tv_msg_code1);
        type(a, R.id.et_msg_code1, backend.store.lastCode("13910000401"));
        type(a, R.id.et_phone, "13910000402");
        askCode(a, R.id.tv_msg_code2);
        type(a, R.id.et_msg_code2, backend.store.lastCode("13910000402"));
        a.findViewById(R.id.btn_submit).performClick();
        // A successful change ends the login, so the wait is on the token being cleared. The
        // record is then found by id, since its account has changed.
        idleUntil(() -> !UserInfoCacheUtil.isLogin());

        assertEquals("13910000402", backend.store.find(backend.store.users, id).get("account").getAsString());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneChangeRefusesMissingCodesAndATakenNumber() {
        UpdateAccountActivity a = openPhoneChange("13910000403");
        // Each missing code is caught on the device in order, old number first, before any
        // request.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("旧账号的验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_msg_code1, "123456");
        type(a, R.id.et_phone, "13910000404");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("新账号的验证码不能为空", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_phone, "13800000001"); // another user's number
        a.findViewById(R.id.tv_msg_code2).performClick();
        // The refusal comes from the backend and leaves the second code button enabled.
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.tv_msg_code2).isEnabled());
    }
}
