/*
 * Stand-in written for this app of the XQRCode library: the callback that receives a scan
 * result. Only the members the app uses.
 */
package com.xuexiang.xqrcode.util;

import android.graphics.Bitmap;

public class QRCodeAnalyzeUtils {

    public interface AnalyzeCallback {

        /**
         * A code was read from the frame: the frame and the decoded text.
         */
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        /**
         * The frame could not be read or holds no code.
         */
        void onAnalyzeFailed();
    }
}
