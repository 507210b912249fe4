/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.util;

import android.widget.Toast;

import com.ccys.qyuilib.base.QyBaseApplication;

/**
 * Toasts through the application context. duration is passed to Toast as is (0 short, 1 long).
 */
public class ToastUtils {

    public static void showToast(String msg, int duration) {
        Toast.makeText(QyBaseApplication.getContext(), msg, duration).show();
    }

    public static void showToast(int resId, int duration) {
        Toast.makeText(QyBaseApplication.getContext(), resId, duration).show();
    }
}
