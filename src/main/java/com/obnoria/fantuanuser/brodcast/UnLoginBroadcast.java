/*
 * Handles the not-logged-in broadcast. When the action matches while a token is still cached, it
 * clears the cached user data and opens UnLoginActivity, asking whether to log in now.
 */
package com.obnoria.fantuanuser.brodcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.activity.UnLoginActivity;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

/**
 * 没有登录广播
 */
public class UnLoginBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String token = UserInfoCacheUtil.loadToken();
        // A missing token skips both the logout and the prompt.
        if (action.equals(Contents.UN_LOGIN_ACTION) && !TextUtils.isEmpty(token)) {
            //清除信息
            UserInfoCacheUtil.logOut(context);
            //弹框
            UnLoginActivity.show(context, UnLoginActivity.class, "系统提示", "你还没有登录，是否立刻登录？");
        }
    }
}
