/*
 * Checks that WeChat can pay, builds a PayReq from the backend's JSON and sends it to the WeChat
 * app. Only set-up failures are reported through the callback, always with onError and one of the
 * codes above. When sendReq succeeds, this class makes no callback. The API object is created and
 * registered with the appId once for each instance, in the constructor.
 */
package com.obnoria.fantuanuser.payment.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat app payment: turns the backend's pay parameters into a PayReq for the WeChat OpenSDK.
 */
public class WXPay {

    /**
     * onError codes: WeChat missing or too old to pay, bad pay parameters, payment failed.
     */
    public static final int NO_OR_LOW_WX = 1;
    public static final int ERROR_PAY_PARAM = 2;
    public static final int ERROR_PAY = 3;

    /**
     * Built on the application context, so it never keeps an Activity alive.
     */
    private final IWXAPI api;
    /**
     * Set by doPay and cleared by finish, so that at most one error goes to each callback.
     */
    private WXPayResultCallBack callBack;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private WXPay(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        // Registering must happen before sendReq, which is why it is done in the constructor.
        api.registerApp(appId);
    }

    public static WXPay getInstance(Context context, String appId) {
        return new WXPay(context, appId);
    }

    /**
     * payJson holds the WeChat APP-pay fields as strings: appid, partnerid, prepayid, package,
     * noncestr, timestamp, sign.
     */
    public void doPay(String payJson, WXPayResultCallBack callBack) {
        this.callBack = callBack;
        // Both a missing WeChat app and one whose API level is below the level needed for payment
        // give NO_OR_LOW_WX; no JSON is parsed in that case.
        if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            finish(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        try {
            // Only JSON that is not a valid object ends up in the catch. A missing key is not an
            // error here, because optString returns "" for it.
            JSONObject json = new JSONObject(payJson);
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            // optString also turns a number into text: a timestamp sent as 123 becomes "123".
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
        } catch (JSONException e) {
            finish(ERROR_PAY_PARAM);
            return;
        }
        // This check is where missing keys are caught. Any one of the seven fields left empty by
        // optString stops the request.
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.packageValue) || TextUtils.isEmpty(req.nonceStr)
                || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            finish(ERROR_PAY_PARAM);
            return;
        }
        // sendReq returns false when the request could not be handed to WeChat.
        if (!api.sendReq(req)) {
            finish(ERROR_PAY);
        }
    }

    /**
     * The callback is cleared before it is called, so this object does not keep it after
     * reporting. Every path calls finish at most once and then returns.
     */
    private void finish(int errorCode) {
        WXPayResultCallBack cb = callBack;
        callBack = null;
        cb.onError(errorCode);
    }
}
