/*
 * Stand-in written for this app of the JPush SDK: the service the push SDK binds to, which the
 * app extends (jpush.PushService). Nothing binds to it here.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
