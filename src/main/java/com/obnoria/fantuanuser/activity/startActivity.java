/*
 * Start screen that waits three seconds, then opens MainActivity and finishes, while ignoring the
 * back key in the meantime.
 */
package com.obnoria.fantuanuser.activity;

import android.os.Bundle;
import android.os.Handler;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.slideback.util.SlideBackUtil;
import com.ccys.qyuilib.util.SharedUtils;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.R;

public class startActivity extends QyBaseActivity {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Turns off the float window and slide-back for this screen. SlideBackUtil.isNeedSlideBack
        // is a static flag, so setting it here is not limited to this screen.
        isCreateFloatWindow = false;
        setStateBarTranslucent(false);
        SlideBackUtil.isNeedSlideBack = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirstOpen();
            }
        }, 3000);
    }

    private void isFirstOpen() {
        SharedUtils.getParam(Contents.INSTALL_KEY, false);
        mystartActivity(MainActivity.class);
        finish();
    }

    /**
     * Left empty so the back key cannot leave the start screen before the delay ends.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRetry() {

    }
}
