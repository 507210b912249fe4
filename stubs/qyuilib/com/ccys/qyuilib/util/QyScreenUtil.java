/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ccys.qyuilib.base.QyBaseApplication;

/**
 * Screen, window and status-bar sizes in pixels. Arrays are {width, height}.
 */
public class QyScreenUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return QyDisplayUtil.dp2px(context, 24);
    }

    /**
     * Full physical screen size, through the application context.
     */
    public static int[] getScreenSize() {
        return getScreenSize(QyBaseApplication.getContext());
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        display(context).getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Size of the area an app window gets (the screen less the system decorations).
     */
    public static int[] getWindowSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        display(context).getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    private static Display display(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
