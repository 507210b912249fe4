/*
 * Tip dialog with two ways out. Confirm starts LoginActivity in a new task, while cancel sends
 * MainActivity the action "首页", which it handles by switching to the life tab. Neither method
 * calls finish itself.
 */
package com.obnoria.fantuanuser.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ccys.qyuilib.activity.SystemTipActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;

public class OtherDevicesLoginActivity extends SystemTipActivity {
    @Override
    public void confirm() {
        Intent mIntent = new Intent(this, LoginActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }

    @Override
    public void cancel() {
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putString("action", "首页");
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }
}
