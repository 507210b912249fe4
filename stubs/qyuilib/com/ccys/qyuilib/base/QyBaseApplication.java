/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.base;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the application as a static context for the helpers that take none
 * (ToastUtils, SharedUtils, AppUtil, QyScreenUtil).
 */
public class QyBaseApplication extends Application {

    private static Context context;

    /**
     * Debug switch the app reads (e.g. to prefill an SMS code the server returns); set by the app.
     */
    public static boolean isDebug = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
