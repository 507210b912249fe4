/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.network;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Writes HttpLoggingInterceptor's lines to the Android log.
 */
public class LoggingInterceptor implements HttpLoggingInterceptor.Logger {

    private static final String TAG = "QyHttp";

    public LoggingInterceptor() {
    }

    @Override
    public void log(String message) {
        Log.d(TAG, message);
    }
}
