/*
 * Handles the account-frozen broadcast. When the action matches and a login token is still cached,
 * it clears the cached user data and opens AccountFrozenActivity with a system notice asking the
 * user to contact platform support.
 */
package com.obnoria.fantuanuser.brodcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.activity.AccountFrozenActivity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

/**
 * 账号冻结广播
 */
public class AccountFrozenBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String token = UserInfoCacheUtil.loadToken();
        // The non-empty token check means nothing happens when no user is logged in.
        if (action.equals(Contents.ACCOUNT_FROZEN) && !TextUtils.isEmpty(token)) {
            //清除信息
            UserInfoCacheUtil.logOut(context);
            //弹框
            AccountFrozenActivity.show(context, AccountFrozenActivity.class, "系统提示", "你的账号被冻结，请联系平台客服");
        }
    }
}
