/*
 * Sends free-text feedback. Submit trims the text, refuses an empty one, and posts it with fixed
 * port and type values through feedBack on an io thread, handling the reply on the main thread.
 * Status 200 closes the submitting state as successful and goes back; any other status or an error
 * keeps the form filled and shows a toast.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class FeedBackActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private TextView tv_submit;
    private EditText et_content;
    private RelativeLayout re_title_bar;
    private NetWorkManager mNetWorkManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle(R.color.colorAppTheme,true);
        setOffsetView(re_title_bar,true);
        im_back = findViewById(R.id.im_back);
        tv_submit = findViewById(R.id.tv_submit);
        et_content = findViewById(R.id.et_content);
        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onRetry() {

    }


    @Override
    public void onClick(View view) {
        // Clicks route by view id; only the submit and back views are registered in addListener.
        switch (view.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.im_back:
                onBackPressed();
                break;
        }
    }

    private void submit(){
        String content = et_content.getText().toString().trim();
        // Because of the trim, text of only spaces or line breaks is rejected as empty.
        if (TextUtils.isEmpty(content)){
            ToastUtils.showToast("内容不能为空", 1);
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("content",content);
        // port and type are the same for every submission from this screen; only content varies.
        map.put("port","user");
        map.put("type","member");
        Observable<SubmitEntity> observable = mNetWorkManager.retrofit.create(PersonalInterface.class).feedBack(map);
        // Subscribing is what starts the request; the Observable alone sends nothing.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubmitEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The callback fires when closeSubmit reports the outcome; success just goes back
                // without setting a result, so the caller sees the Activity default.
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSuccess) {
                        if (isSuccess){
                            onBackPressed();
                        }
                    }
                });
            }

            @Override
            public void onNext(SubmitEntity submitEntity) {
                // Only 200 counts as success; other statuses show the server's msg text.
                if (submitEntity.getStatus() == 200){
                    closeSubmit(true);
                }else {
                    closeSubmit(false);
                    ToastUtils.showToast(submitEntity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network or parsing errors use a generic tip from resources instead of a server
                // message.
                closeSubmit(false);
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_feed_back;
    }
}
