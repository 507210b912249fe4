/*
 * Runs an Alipay app payment and turns the SDK's result map into exactly one call on
 * AlipayResultCallBack. doPay checks the order string, runs the blocking SDK call on a new thread,
 * and posts the result to the main looper. deliver then chooses the callback from resultStatus.
 * Each instance only holds the Activity that the SDK needs.
 */
package com.obnoria.fantuanuser.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay app payment: hands the signed order string from the backend to the Alipay SDK and maps
 * its result status to the callback, on the main thread.
 */
public class Alipay {

    /**
     * onError(int) codes.
     */
    public static final int ERROR_PAY_PARAM = 1;
    /**
     * Used when resultStatus is 6002.
     */
    public static final int ERROR_NETWORK = 2;
    /**
     * Used for any other failure status that comes without a memo.
     */
    public static final int ERROR_PAY = 3;

    private final Activity activity;

    public interface AlipayResultCallBack {
        void onSuccess();

        /**
         * The result is not known yet (being processed, or unknown): check the order later.
         */
        void onDealing();

        void onError(int error_code);

        /**
         * A failure the SDK explained; the text is its message.
         */
        void onError(String error_msg);

        void onCancel();
    }

    private Alipay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new object on every call, so no state is shared between payments.
     */
    public static Alipay getInstance(Activity activity) {
        return new Alipay(activity);
    }

    /**
     * payV2 blocks until the user leaves the Alipay app or page, so it runs on its own thread and
     * the result is posted back to the main thread.
     */
    public void doPay(final String orderInfo, final AlipayResultCallBack callBack) {
        // An empty or null order string is reported at once, on the caller's thread, and no thread
        // is started.
        if (TextUtils.isEmpty(orderInfo)) {
            callBack.onError(ERROR_PAY_PARAM);
            return;
        }
        // The Handler is built on the main looper, so doPay may be called from any thread and the
        // result still arrives on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Activity is held by this thread until payV2 returns.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, callBack);
                    }
                });
            }
        }).start();
    }

    private void deliver(Map<String, String> result, AlipayResultCallBack callBack) {
        // A missing resultStatus is null, so it matches none of the codes and falls through to the
        // memo branch.
        String status = result.get("resultStatus");
        if ("9000".equals(status)) {
            callBack.onSuccess();
        } else if ("8000".equals(status) || "6004".equals(status)) {
            callBack.onDealing();
        } else if ("6001".equals(status)) {
            callBack.onCancel();
        } else if ("6002".equals(status)) {
            callBack.onError(ERROR_NETWORK);
        } else {
            // For an unlisted status, the SDK's memo text becomes the message; an empty memo gives
            // the numeric ERROR_PAY instead.
            String memo = result.get("memo");
            if (TextUtils.isEmpty(memo)) {
                callBack.onError(ERROR_PAY);
            } else {
                callBack.onError(memo);
            }
        }
    }
}
