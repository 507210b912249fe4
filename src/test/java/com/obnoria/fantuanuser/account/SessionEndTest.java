/*
 * Drives the profile screen against the test backend until its request fails with a session-ending
 * status. It then checks three things: which prompt activity was started, that the cached login
 * was cleared, and where each of the prompt's buttons leads. promptAfterProfileRequest treats a
 * new failure toast as the sign that the response was handled. The two click helpers find a button
 * by its visible label anywhere in a prompt's view tree. When both buttons of a prompt are
 * checked, the prompt is built twice from the captured intent, because a tap finishes the
 * activity.
 */
package com.obnoria.fantuanuser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.activity.AccountFrozenActivity;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.OtherDevicesLoginActivity;
import com.obnoria.fantuanuser.activity.UnLoginActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;
import com.obnoria.fantuanuser.activity.personal.UserInfoActivity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** B2: the backend ends the session (HTTP 401 / 402 / 403), the manifest receiver logs out and opens its prompt. */
public class SessionEndTest extends AppTest {

    /** Opens the profile, whose request needs the user; once its failure is toasted, what the receiver started. */
    private Intent promptAfterProfileRequest() {
        // The toast count is read before launching, so the wait below is satisfied only by a new
        // toast; a toast raised by an earlier step would otherwise end the wait at once.
        int toasts = ShadowToast.shownToastCount();
        launch(UserInfoActivity.class, null);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        // Returns null when nothing was started, which the never-logged-in case relies on;
        // getNextStartedActivity also consumes the intent, so a second call would see the next
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns the prompt itself so that building and tapping fit in one assignment; whether a
     * label matched is dropped, so a missing label shows up only in the later assertions.
     */
    private static Activity click(Activity prompt, String label) {
        click(prompt.getWindow().getDecorView(), label);
        return prompt;
    }

    /**
     * Depth-first walk from v: the first TextView whose text equals the label exactly is clicked,
     * and its performClick result ends the walk; a label with extra spaces or other text does not
     * match.
     */
    private static boolean click(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newerLoginElsewhereOpensOtherDevicePrompt() {
        // Two logins to the same number: the first token is kept, the second login gets a newer
        // one, and the old token is put back so the profile request carries a superseded token.
        String old = loginAs("13910000201").getToken();
        loginAs("13910000201");
        UserInfoCacheUtil.saveUserToken(old);

        Intent prompt = promptAfterProfileRequest();
        assertEquals(OtherDevicesLoginActivity.class.getName(), prompt.getComponent().getClassName());
        assertFalse(UserInfoCacheUtil.isLogin());

        // A fresh prompt is built from the same intent for each button, since the first tap
        // finishes it.
        Activity tip = Robolectric.buildActivity(OtherDevicesLoginActivity.class, prompt).setup().get();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("你的账号已在其它设备登录，是否从新登录"));
        click(tip, "确定");
        assertEquals(LoginActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tip.isFinishing());

        tip = click(Robolectric.buildActivity(OtherDevicesLoginActivity.class, prompt).setup().get(), "取消");
        Intent main = shadowOf(tip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Unlike the confirm path, cancel returns to the main screen with the 首页 action rather
        // than the login screen.
        assertEquals("首页", main.getStringExtra("action"));
    }

    @Test
    public void frozenAccountOpensFrozenNotice() {
        loginAs("13800000002"); // flagged frozen in the seed

        Intent prompt = promptAfterProfileRequest();
        assertEquals(AccountFrozenActivity.class.getName(), prompt.getComponent().getClassName());
        assertFalse(UserInfoCacheUtil.isLogin());

        Activity notice = Robolectric.buildActivity(AccountFrozenActivity.class, prompt).setup().get();
        assertTrue(texts(notice.getWindow().getDecorView()).contains("你的账号被冻结，请联系平台客服"));
        click(notice, "确定");
        Intent main = shadowOf(notice).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("首页", main.getStringExtra("action"));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void unknownTokenOpensLoginPromptButNotWithoutToken() {
        // never logged in: the 401 is answered but nothing is prompted
        assertNull(promptAfterProfileRequest());

        // A token the backend never issued gives a 401 while a token is stored, and that is the
        // case that brings up the prompt.
        UserInfoCacheUtil.saveUserToken("token-the-server-does-not-know");
        Intent prompt = promptAfterProfileRequest();
        assertEquals(UnLoginActivity.class.getName(), prompt.getComponent().getClassName());
        assertFalse(UserInfoCacheUtil.isLogin());

        Activity tip = Robolectric.buildActivity(UnLoginActivity.class, prompt).setup().get();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("你还没有登录，是否立刻登录？"));
        click(tip, "确定");
        assertEquals(LoginActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        // Cancel here starts nothing and only finishes the prompt, unlike the other-device prompt,
        // whose cancel opens the main screen.
        tip = click(Robolectric.buildActivity(UnLoginActivity.class, prompt).setup().get(), "取消");
        assertNull(shadowOf(tip).getNextStartedActivity());
        assertTrue(tip.isFinishing());
    }
}
