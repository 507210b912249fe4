/*
 * Lets a signed-in user move their account to a new phone number in three steps: request a code
 * for the current account, request a code for the typed new number, then submit both codes with
 * the new number. Each step is an RxJava chain that runs the request on the IO scheduler and
 * handles the result on the main thread. Each chain opens a progress state through showSubmit, and
 * that listener does the follow-up work once onNext or onError calls closeSubmit with the outcome.
 * Both code requests first fetch a timestamp for the number and use it to sign the code request. A
 * successful change clears the cached login and opens LoginActivity.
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
import com.ccys.qyuilib.base.QyBaseApplication;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.MsgCodeUtil;
import com.ccys.qyuilib.util.SharedUtils;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.verify.MD5Utils;
import com.ccys.qyuilib.verify.UserVerify;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.MsgCodeEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.TimeStampEntity;
import com.obnoria.fantuanuser.network.LoginInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UpdateAccountActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView btn_back,btn_submit;
    private RelativeLayout re_title_bar;
    private EditText et_msg_code1,et_phone,et_msg_code2;
    private TextView tv_title,tv_msg_code1,tv_msg_code2,tv_old_phone;
    /**
     * Each helper drives the countdown on its own send-code label, so the timers for the old and
     * new codes run independently.
     */
    private MsgCodeUtil oldCodeUtil,newCodeUtil;
    /**
     * The current account comes from the launching intent's "account" extra. It is shown read-only
     * and is the number used for the first code request.
     */
    private String account;
    private NetWorkManager mNetWorkManager;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle("#ffffff",true);
        re_title_bar = findViewById(R.id.re_title_bar);
        setOffsetView(re_title_bar,true);
        btn_back = findViewById(R.id.btn_back);
        account = getIntent().getStringExtra("account");
        tv_title = findViewById(R.id.tv_title);
        btn_submit = findViewById(R.id.btn_submit);
        tv_msg_code1 = findViewById(R.id.tv_msg_code1);
        tv_old_phone = findViewById(R.id.tv_old_phone);
        tv_msg_code2 = findViewById(R.id.tv_msg_code2);
        oldCodeUtil = new MsgCodeUtil(tv_msg_code1);
        newCodeUtil = new MsgCodeUtil(tv_msg_code2);
        tv_title.setText("账号修改");
        mNetWorkManager = NetWorkManager.getInstance(this);
        et_msg_code1 = findViewById(R.id.et_msg_code1);
        et_phone = findViewById(R.id.et_phone);
        et_msg_code2 = findViewById(R.id.et_msg_code2);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        tv_old_phone.setText(account);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_msg_code1.setOnClickListener(this);
        tv_msg_code2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                submit();
                break;
            // The first label sends its request for the stored account without validating it. The
            // second label validates the typed number before sending.
            case R.id.tv_msg_code1:
                getOldMsgCode();
                break;
            case R.id.tv_msg_code2:
                getNewMsgCode();
                break;
        }
    }

    public void getOldMsgCode() {
        // flatMap waits for the timestamp before it builds the signature. If the timestamp call
        // fails, no code is requested and the failure reaches onError.
        LoginInterface login = mNetWorkManager.retrofit.create(LoginInterface.class);
        login.timeStamp(account)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<TimeStampEntity, ObservableSource<MsgCodeEntity>>() {
                    @Override
                    public ObservableSource<MsgCodeEntity> apply(TimeStampEntity timeStampEntity) throws Exception {
                        // The signature is the MD5 of the number, the timestamp and a fixed
                        // suffix, joined with no separator. For example, number 13800000000 and
                        // timestamp 1700 hash "138000000001700riceBallLive". The empty last
                        // argument differs from the "newAccount" value used in getNewMsgCode.
                        return login.getMsgCode(account, "user", MD5Utils.MD5(account + timeStampEntity.getData() + "riceBallLive"),"");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MsgCodeEntity>() {
                    // Holds the response so the showSubmit listener, which runs after onNext, can
                    // read the returned code.
                    private MsgCodeEntity codeEntity;
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The progress state opens as soon as the chain is subscribed. The
                        // listener starts the countdown only when the outcome is true.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if(isSuccess){
                                    oldCodeUtil.startTime();
                                    if(QyBaseApplication.isDebug){
                                        // onNext stores codeEntity before it calls
                                        // closeSubmit(true), so the entity is already set when
                                        // this debug-only line fills the first code field.
                                        et_msg_code1.setText(codeEntity.getData()+"");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(MsgCodeEntity msgCodeEntity) {
                        // Only status 200 counts as success. Any other status shows the server
                        // message and leaves the countdown idle, so the user can ask again.
                        if(msgCodeEntity.getStatus() == 200){
                            this.codeEntity = msgCodeEntity;
                            closeSubmit(true);
                        }else{
                            closeSubmit(false);
                            ToastUtils.showToast(msgCodeEntity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures, including a failed timestamp call, close
                        // the progress state as failed and show a generic message.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Mirrors getOldMsgCode, but uses the typed new number and checks it before any request is
     * made.
     */
    public void getNewMsgCode() {
        String phone = et_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号不能为空",1);
            return;
        }
        // Accepts either of two forms. One is an 11-digit mobile number whose first digit is 1 and
        // second digit is 3 to 9, such as 13912345678. The other is a landline: 0, two or three
        // more digits, a dash, then seven or eight digits, such as 010-12345678. 12345678901 fails
        // because its second digit is 2.
        if(!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)){
            ToastUtils.showToast("手机号格式不对",1);
            return;
        }
        LoginInterface login = mNetWorkManager.retrofit.create(LoginInterface.class);
        login.timeStamp(phone)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<TimeStampEntity, ObservableSource<MsgCodeEntity>>() {
                    @Override
                    public ObservableSource<MsgCodeEntity> apply(TimeStampEntity timeStampEntity) throws Exception {
                        // Uses the same signing as the old-account request, but with the new
                        // number and "newAccount" as the last argument.
                        return login.getMsgCode(phone, "user", MD5Utils.MD5(phone + timeStampEntity.getData() + "riceBallLive"),"newAccount");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MsgCodeEntity>() {
                    private MsgCodeEntity codeEntity;
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if(isSuccess){
                                    newCodeUtil.startTime();
                                    if(QyBaseApplication.isDebug){
                                        // Fills the second code field, so each debug code lands
                                        // next to the label that requested it.
                                        et_msg_code2.setText(codeEntity.getData()+"");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(MsgCodeEntity msgCodeEntity) {
                        if(msgCodeEntity.getStatus() == 200){
                            this.codeEntity = msgCodeEntity;
                            closeSubmit(true);
                        }else{
                            closeSubmit(false);
                            ToastUtils.showToast(msgCodeEntity.getMsg(),1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip,1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Checks the fields in screen order and stops at the first problem with a single toast. The
     * phone check repeats the one in getNewMsgCode because the number can be edited after its code
     * was sent.
     */
    private void submit() {
        String oldMsgCode = et_msg_code1.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String newMsgCode = et_msg_code2.getText().toString().trim();
        if(TextUtils.isEmpty(oldMsgCode)){
            ToastUtils.showToast("旧账号的验证码不能为空",1);
            return;
        }
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号不能为空",1);
            return;
        }
        if(!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)){
            ToastUtils.showToast("手机号格式不对",1);
            return;
        }
        if(TextUtils.isEmpty(newMsgCode)){
            ToastUtils.showToast("新账号的验证码不能为空",1);
            return;
        }
        // The request carries only the new number and the two codes. The current account is not
        // added to the map.
        HashMap<String,String> params = new HashMap<>();
        params.put("account2",phone);
        params.put("msgCode",oldMsgCode);
        params.put("msgCode2",newMsgCode);
        PersonalInterface personalInterface = mNetWorkManager.retrofit.create(PersonalInterface.class);
        personalInterface.updateAccount(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if(isSuccess){
                                    // After a successful change, the cached login is cleared, the
                                    // login screen is opened and this screen closes, so the user
                                    // signs in again under the new number.
                                    UserInfoCacheUtil.logOut(UpdateAccountActivity.this);
                                    mystartActivity(LoginActivity.class);
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        if(submitEntity.getStatus() == 200){
                            // Before closeSubmit(true) triggers the logout in the listener, other
                            // screens are told to refresh the personal page and the new number is
                            // saved under TEMP_PHONE_KEY.
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                            SharedUtils.setParam(Contents.TEMP_PHONE_KEY, phone);
                            closeSubmit(true);
                        }else{
                            // A non-200 status shows the server message and closes as failed, so
                            // the user stays logged in and can retry with the same fields.
                            ToastUtils.showToast(submitEntity.getMsg(),1);
                            closeSubmit(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip,1);
                        closeSubmit(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected int getContentLayoutId() {
        // Supplies the layout that initView reads its views from by id.
        return R.layout.activity_update_account;
    }

    @Override
    public void onRetry() {

    }


}
