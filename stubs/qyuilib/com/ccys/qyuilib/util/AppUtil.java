/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.util;

import android.app.Activity;
import android.content.Intent;

import com.ccys.qyuilib.base.QyBaseApplication;

public class AppUtil {

    /**
     * Package name of the running app, through the application context (the Application must
     * exist before the first call).
     */
    public static String getAppPackageName() {
        return QyBaseApplication.getContext().getPackageName();
    }

    /**
     * Sends the app to the background by opening the home screen; the activity is not finished.
     */
    public static void BackHomeApp(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }
}
