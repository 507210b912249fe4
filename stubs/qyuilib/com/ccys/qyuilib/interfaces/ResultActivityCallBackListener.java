/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.interfaces;

import android.content.Intent;

/**
 * Result of an activity started through mystartActivityForResult, with the caller's own request
 * code.
 */
public interface ResultActivityCallBackListener {

    void callBack(int requestCode, int resultCode, Intent data);
}
