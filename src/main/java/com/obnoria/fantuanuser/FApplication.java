/*
 * Application class that runs the base class setup and then starts the JPush SDK, so the push
 * service is set up once per process before any activity is created.
 */
package com.obnoria.fantuanuser;

import cn.jpush.android.api.JPushInterface;

import com.ccys.qyuilib.base.QyBaseApplication;

/**
 * The app's Application. QyBaseApplication keeps it as the static context (FApplication.getContext()
 * is that one); JPush is started here so LoginActivity can bind the user's alias after login.
 */
public class FApplication extends QyBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);
    }
}
