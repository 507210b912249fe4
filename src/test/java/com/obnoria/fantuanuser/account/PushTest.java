/*
 * Checks the push wiring at app start. The Robolectric application must be FApplication,
 * JPushInterface must report itself initialized, and the first service started on the application
 * must be PushService. getNextStartedService removes that start from the queue, so the check only
 * holds while it is the first one queued.
 */
package com.obnoria.fantuanuser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.FApplication;
import com.obnoria.fantuanuser.jpush.PushService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** B6: the app starts the push stand-in, which starts the app's declared push service (the alias at login: LoginTest). */
public class PushTest extends AppTest {

    @Test
    public void pushIsStartedWithTheAppAndStartsItsDeclaredService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FApplication);
        assertTrue(JPushInterface.isInitialized());
        // found through the manifest by the SDK's action
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
