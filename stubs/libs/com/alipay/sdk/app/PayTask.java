/*
 * Stand-in written for this app of the Alipay SDK: the app pays through payV2 only. The real SDK
 * talks to Alipay's servers and to the Alipay app; neither is here, so no payment can be made and
 * payV2 answers as the SDK does when the user leaves the payment without paying: resultStatus
 * 6001 (cancelled). The order stays unpaid until the pay platform's notify reaches the backend.
 * Only the members the app calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order string; returns resultStatus, result and memo. Blocking in the real
     * SDK, so callers run it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // orderInfo and isShowPayLoading are ignored, so every call returns the same cancelled
        // result, whatever the order string holds.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
