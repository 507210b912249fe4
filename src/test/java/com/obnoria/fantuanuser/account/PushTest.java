package com.obnoria.fantuanuser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ServiceInfo;

import cn.jpush.android.api.JPushInterface;

import com.obnoria.fantuanuser.AppTest;
import com.obnoria.fantuanuser.FApplication;
import com.obnoria.fantuanuser.jpush.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** B6: the app starts the push stand-in and declares its push service (the alias at login: LoginTest). */
public class PushTest extends AppTest {

    @Test
    public void pushIsStartedWithTheAppAndItsServiceDeclared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FApplication);
        assertTrue(JPushInterface.isInitialized());

        ServiceInfo service = app.getPackageManager().getServiceInfo(new ComponentName(app, PushService.class), 0);
        assertEquals(PushService.class.getName(), service.name);
        Robolectric.buildService(PushService.class).create().destroy();
    }
}
