/*
 * Hosts a QR scanning fragment and returns the scan outcome to whichever screen opened it. A show
 * overload starts this activity for a result and puts the request code in the extras. initView
 * reads that code back and places the capture fragment into re_content with this activity as its
 * callback. Success returns result_type 1 and the decoded text in result_data; failure returns
 * result_type 2. Both use the request code as the result code and then close the screen.
 */
package com.obnoria.fantuanuser.activity.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xqrcode.ui.CaptureFragment;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;
import com.obnoria.fantuanuser.R;

/**
 * 类    名： QyRCodeActivity
 * 说     明：二维码扫描界面
 */
public class QyRCodeActivity extends QyBaseActivity implements View.OnClickListener, QRCodeAnalyzeUtils.AnalyzeCallback {

    /**
     * Read from the launch extras, with 0 if they are absent. It is passed back as the result code
     * in both analysis callbacks.
     */
    private int requstCode;

    private RelativeLayout re_title_bar;
    private ImageView btn_back;

    /**
     * The two overloads differ only in which object calls startActivityForResult, so the result
     * goes back to that fragment or activity. context is used only to build the Intent.
     */
    public static void show(Context context, Fragment fragment, int requstCode) {
        Bundle bundle=new Bundle();
        bundle.putInt("requstCode",requstCode);
        Intent intent = new Intent(context, QyRCodeActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent,requstCode);
    }

    public static void show(Context context, Activity activity, int requstCode) {
        Bundle bundle=new Bundle();
        bundle.putInt("requstCode",requstCode);
        Intent intent = new Intent(context, QyRCodeActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,requstCode);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_qy_r_code;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        btn_back = findViewById(R.id.btn_back);

        setStateBarTranslucent(re_title_bar,true);
        requstCode = getIntent().getIntExtra("requstCode", 0);
        CaptureFragment captureFragment = XQRCode.getCaptureFragment(R.layout.qr_code_fragment);
        captureFragment.setAnalyzeCallback(this);
        // Replacing, rather than adding, means the re_content container only ever holds one
        // capture fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.re_content, captureFragment).commit();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(QyRCodeActivity.this);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 1);
        bundle.putString("result_data", result);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The result code is the caller's own request code, not RESULT_OK. The caller must compare
        // resultCode with that code and then read result_type.
        setResult(requstCode, intent);
        onBackPressed();
    }

    @Override
    public void onAnalyzeFailed() {
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 2);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(requstCode, intent);
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }
}
