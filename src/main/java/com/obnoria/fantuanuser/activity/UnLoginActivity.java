/*
 * Tip dialog that, on confirm, opens LoginActivity and finishes itself; on cancel it only
 * finishes.
 */
package com.obnoria.fantuanuser.activity;

import android.content.Intent;

import com.ccys.qyuilib.activity.SystemTipActivity;
import com.obnoria.fantuanuser.activity.personal.LoginActivity;

public class UnLoginActivity extends SystemTipActivity {
    @Override
    public void confirm() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void cancel() {
        finish();
    }
}
