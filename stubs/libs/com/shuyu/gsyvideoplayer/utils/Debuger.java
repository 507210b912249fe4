/*
 * Stand-in written for this app of the GSYVideoPlayer library: debug logging.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    private static final String TAG = "GSYVideoPlayer";

    public static void printfLog(String log) {
        Log.i(TAG, log == null ? "null" : log);
    }
}
