/*
 * Drives LoginActivity against the backend. signIn fills the phone and asks for a code, types the
 * code the backend's store recorded, submits, then waits until a token is saved and the screen has
 * either finished or started another. The tests check where the screen goes, what the backend
 * stored and the alias set, the toasts for bad input, and the intents behind the agreement links.
 */
package com.obnoria.fantuanuser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.index.WebActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;
import com.obnoria.fantuanuser.activity.personal.SetingsActivity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** B1: log in with phone + SMS code; the agreement links; the checks of the form. */
public class LoginTest extends AppTest {

    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for the code, types what the SMS stand-in sent, taps login and waits for the submit to end. */
    private static void signIn(LoginActivity a, String phone) {
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.tv_msg_code).performClick();
        // The button going disabled is taken as the sign that the code request was accepted, so
        // the store holds a code for the phone by the next line.
        idleUntil(() -> !a.findViewById(R.id.tv_msg_code).isEnabled());
        type(a, R.id.et_msg_code, backend.store.lastCode(phone));
        a.findViewById(R.id.tv_login).performClick();
        // Both parts are needed: the token can be saved before the screen navigates. Either
        // finishing (return to the caller) or a queued start (main) ends the wait.
        idleUntil(() -> UserInfoCacheUtil.isLogin() && (a.isFinishing() || shadowOf(a).peekNextStartedActivity() != null));
    }

    @Test
    public void smsLoginStoresTokenSetsAliasAndOpensMain() {
        // started as UnLoginActivity / OtherDevicesLoginActivity start it: no extras
        LoginActivity a = launch(LoginActivity.class, null);
        signIn(a, "13910000101");

        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_code).getVisibility()); // a new account: invite-code row
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The user is found by the token the app saved, which also shows that the token came from
        // this backend.
        JsonObject user = backend.store.user(UserInfoCacheUtil.loadToken());
        assertEquals("13910000101", user.get("account").getAsString());
        // The recorded alias must be the user's id as the backend stores it.
        assertEquals(user.get("id").getAsString(), JPushInterface.getRecordedAlias());
        // later requests carry the token
        PersonalInterface personal = NetWorkManager.getInstance(a).retrofit.create(PersonalInterface.class);
        // The account in the answer matches the logged-in user only because the request identifies
        // that user.
        assertEquals("13910000101", personal.getPersonal().blockingFirst().getData().getAccount());
    }

    @Test
    public void loginAskedForByAScreenReturnsToIt() {
        SetingsActivity settings = launch(SetingsActivity.class, null);
        settings.findViewById(R.id.tv_feed_back).performClick(); // feedback needs a login
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        // The "back" action is what makes the login return by finishing rather than by opening
        // main, as the checks below show.
        assertEquals("back", asked.getStringExtra("action"));

        // Built with the very intent Settings sent, so its extras reach the login.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        signIn(a, "13910000102");
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void refusesEmptyPhoneMalformedPhoneEmptyCodeAndWrongCode() {
        LoginActivity a = launch(LoginActivity.class, null);
        // The checks run on the device, one per click: empty phone first, then the format of a
        // 7-digit number, then an empty code. No request is made for these, so each toast can be
        // read at once.
        a.findViewById(R.id.tv_msg_code).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "1391000");
        a.findViewById(R.id.tv_login).performClick();
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13910000103");
        a.findViewById(R.id.tv_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_msg_code, "000000"); // no code was sent: the backend refuses
        a.findViewById(R.id.tv_login).performClick();
        // Only this refusal comes from the backend, so it is awaited.
        idleUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfoCacheUtil.isLogin());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void agreementAndPrivacyLinksOpenWebPages() {
        LoginActivity a = launch(LoginActivity.class, null);
        a.findViewById(R.id.tv_service).performClick();
        Intent service = shadowOf(a).getNextStartedActivity();
        // type_key selects the document; WebActivity receives the page as HTML through
        // loadDataWithBaseURL, which is read once the request has returned.
        assertEquals("userAgreement", service.getStringExtra("type_key"));
        WebActivity web = launch(WebActivity.class, service);
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView page = web.findViewById(R.id.web_view);
        idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户服务协议"));

        a.findViewById(R.id.tv_privacy).performClick();
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        // The privacy link is checked only by the extras of its intent.
        assertEquals("userPrivacyProtocol", privacy.getStringExtra("type_key"));
    }
}
