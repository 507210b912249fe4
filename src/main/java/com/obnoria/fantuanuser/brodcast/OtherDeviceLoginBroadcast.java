/*
 * Handles the broadcast sent when the account logs in on another device. If the action matches and
 * a token is cached, it clears the cached user data through UserInfoCacheUtil and opens
 * OtherDevicesLoginActivity, which asks whether to log in again.
 */
package com.obnoria.fantuanuser.brodcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.activity.OtherDevicesLoginActivity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

/**
 * 其他设备登录广播
 */
public class OtherDeviceLoginBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String token = UserInfoCacheUtil.loadToken();
        // Without a cached token the broadcast is ignored, so a logged-out user sees no prompt.
        if (action.equals(Contents.OTHER_DEVICE_LOGIN_ACTION) && !TextUtils.isEmpty(token)) {
            //清除信息
            UserInfoCacheUtil.logOut(context);
            //弹框
            OtherDevicesLoginActivity.show(context, OtherDevicesLoginActivity.class, "系统提示", "你的账号已在其它设备登录，是否从新登录");
        }
    }
}
