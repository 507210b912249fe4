/*
 * On confirm, starts MainActivity in a new task with the action extra "首页". MainActivity's
 * onNewIntent handles that value by selecting rb_life and showing the life tab.
 */
package com.obnoria.fantuanuser.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ccys.qyuilib.activity.SystemConfirmActivity;

public class AccountFrozenActivity extends SystemConfirmActivity {


    @Override
    public void confirm() {
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putString("action", "首页");
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }
}
