/*
 * Edits one text value and returns it to the caller. initView pre-fills the field from the
 * "content" extra, and the save button trims the input and, when it is not empty, returns it under
 * the "value" extra before closing.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.R;

public class TxtEditActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView im_back;
    private TextView tv_title;
    private TextView tv_save;
    private String content;
    private EditText et_input;
    /**
     * Read from the "request_code" extra, defaulting to 100, and passed back as the result code in
     * setResult.
     */
    private int request_code;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_txt_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle(R.color.colorAppTheme,true);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        tv_save = findViewById(R.id.tv_save);
        et_input = findViewById(R.id.et_input);
        request_code = getIntent().getIntExtra("request_code", 100);
        content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)){
            et_input.setText(content);
            // Places the cursor after the pre-filled text.
            et_input.setSelection(et_input.getText().toString().length());
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_save:
                getInputValue();
                break;
            default:
                break;
        }
    }

    private void getInputValue() {
        // Trimming first means whitespace-only input counts as empty, e.g. "  " shows the toast
        // and keeps the screen open.
        String value = et_input.getText().toString().trim();
        if (TextUtils.isEmpty(value)){
            ToastUtils.showToast("内容不能为空",1);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("value",value);
        intent.putExtras(bundle);
        // The result is set before onBackPressed closes the screen, so it reaches the caller; the
        // result code comes from the launching intent rather than a fixed value.
        setResult(request_code, intent);
        onBackPressed();

    }

    @Override
    public void onRetry() {

    }
}
