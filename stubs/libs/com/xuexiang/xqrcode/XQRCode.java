/*
 * Stand-in written for this app of the XQRCode library: hands out the scanning fragment. Only the
 * members the app calls.
 */
package com.xuexiang.xqrcode;

import android.os.Bundle;

import com.xuexiang.xqrcode.ui.CaptureFragment;

public class XQRCode {

    /**
     * A scanning fragment whose view is the given layout.
     */
    public static CaptureFragment getCaptureFragment(int layoutId) {
        CaptureFragment fragment = new CaptureFragment();
        Bundle args = new Bundle();
        args.putInt(CaptureFragment.KEY_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }
}
