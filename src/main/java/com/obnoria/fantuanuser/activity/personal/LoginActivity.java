/*
 * Logs a user in by phone number and SMS code. getMsgCode first requests a server timestamp for
 * the phone, then asks for a code signed with an MD5 of the phone, that timestamp and a fixed
 * string. On success it starts the resend countdown, pre-fills the code if the response carries
 * one, and shows or hides ll_code based on the response msg. login validates the inputs and posts
 * account, msgCode and an optional reCode; on success it stores the token, the reCode, the phone
 * and a JPush alias. The "action" extra, read in initView, then decides both where a successful
 * login goes and how back behaves.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.MsgCodeUtil;
import com.ccys.qyuilib.util.SharedUtils;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.verify.MD5Utils;
import com.ccys.qyuilib.verify.UserVerify;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.MainActivity;
import com.obnoria.fantuanuser.activity.index.WebActivity;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.LoginEntity;
import com.obnoria.fantuanuser.entity.MsgCodeEntity;
import com.obnoria.fantuanuser.entity.TimeStampEntity;
import com.obnoria.fantuanuser.network.LoginInterface;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView im_back;
    private TextView tv_login;
    private EditText et_phone;
    private EditText et_msg_code;
    private EditText et_code;
    private TextView tv_msg_code;
    private TextView tv_service;
    private TextView tv_privacy;
    private LinearLayout ll_code;

    private NetWorkManager mNetWorkManager;
    private MsgCodeUtil codeUtil;

    /**
     * Intent extra "action". When it is null or empty, both a successful login and back start
     * MainActivity. When it is "back", both return to the previous screen. Any other value leaves
     * the user on this screen in both cases.
     */
    private String action;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle(R.color.colorWhite, true);
        im_back = findViewById(R.id.im_back);
        tv_login = findViewById(R.id.tv_login);
        tv_msg_code = findViewById(R.id.tv_msg_code);
        tv_service = findViewById(R.id.tv_service);
        tv_privacy= findViewById(R.id.tv_privacy);
        // MsgCodeUtil wraps tv_msg_code; startTime is called on it only after a code request
        // succeeds.
        codeUtil = new MsgCodeUtil(tv_msg_code);
        ll_code = findViewById(R.id.ll_code);

        action = getIntent().getStringExtra("action");
        mNetWorkManager = NetWorkManager.getInstance(this);
        et_phone = findViewById(R.id.et_phone);
        et_msg_code = findViewById(R.id.et_msg_code);
        et_code = findViewById(R.id.et_code);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_msg_code.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_msg_code:
                this.getMsgCode();
                break;
            case R.id.tv_privacy:
                Bundle privacyBundle = new Bundle();
                privacyBundle.putString("title", "隐私政策");
                // The agreement links pass a type_key instead of content, unlike the help list,
                // which passes the text itself.
                privacyBundle.putString("type_key", "userPrivacyProtocol");
                mystartActivity(WebActivity.class, privacyBundle);
                break;
            case R.id.tv_service:
                Bundle bundle = new Bundle();
                bundle.putString("title", "服务协议");
                bundle.putString("type_key", "userAgreement");
                mystartActivity(WebActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    public void getMsgCode(){
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号不能为空", 1);
            return;
        }
        // Accepts either a mobile number, which is 1, then a digit from 3 to 9, then nine more
        // digits (e.g. 13812345678), or a landline, which is 0, then two or three digits, a hyphen
        // and seven or eight digits (e.g. 010-12345678). The same pattern is checked again in
        // login.
        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)){
            ToastUtils.showToast("手机号格式不对", 1);
            return;
        }
        LoginInterface login = mNetWorkManager.retrofit.create(LoginInterface.class);
       // Both requests run on the io scheduler, and flatMap makes the code request wait for the
       // timestamp. A failure in either request reaches the single onError.
       login.timeStamp(phone).subscribeOn(Schedulers.io()).flatMap(new Function<TimeStampEntity, ObservableSource<MsgCodeEntity>>() {
            @Override
            public ObservableSource<MsgCodeEntity> apply(TimeStampEntity timeStampEntity) throws Exception {
                // The sign value is MD5(phone + timestamp data + fixed string), so it changes with
                // every timestamp. "user" and "userLogin" are sent as fixed arguments.
                return login.getMsgCode(phone, "user",
                        MD5Utils.MD5(phone + timeStampEntity.getData() + "YOUR_SIGN_SALT"),
                        "userLogin");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MsgCodeEntity>() {
            // Keeps the successful response so that the submit callback below can pre-fill the
            // code. onNext assigns it before calling closeSubmit(true).
            private MsgCodeEntity codeEntity;

            @Override
            public void onSubscribe(Disposable d) {
                // On a successful submit result, the countdown starts and a non-empty code
                // returned in data is written into et_msg_code.
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSuccess) {
                        if (isSuccess){
                            codeUtil.startTime();
                            if (!TextUtils.isEmpty(codeEntity.getData())){
                                et_msg_code.setText(""+codeEntity.getData());
                            }
                        }
                    }
                });
            }

            @Override
            public void onNext(MsgCodeEntity entity) {
                if (entity.getStatus() == 200){
                    codeEntity = entity;
                    closeSubmit(true);
                    // A msg of exactly "0" makes ll_code visible; any other msg hides it. That
                    // visibility decides whether the user can type the reCode that login sends.
                    if (entity.getMsg().equals("0")){
                        ll_code.setVisibility(View.VISIBLE);
                    }else {
                        ll_code.setVisibility(View.GONE);
                    }
                }else {
                    closeSubmit(false);
                    ToastUtils.showToast(entity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                closeSubmit(false);
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 登录
     */
    private void login(){
        String phone = et_phone.getText().toString().trim();
        String msgCode = et_msg_code.getText().toString().trim();
        String reCode = et_code.getText().toString().trim();

        if (TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号不能为空", 1);
            return;
        }
        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)){
            ToastUtils.showToast("手机号格式不对", 1);
            return;
        }
        if (TextUtils.isEmpty(msgCode)){
            ToastUtils.showToast("验证码不能为空", 1);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("account", phone);
        map.put("msgCode", msgCode);
        if (!TextUtils.isEmpty(reCode)){
            map.put("reCode", reCode);
        }
        mNetWorkManager.retrofit.create(LoginInterface.class)
                .login(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LoginEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSubmit(new QySubmitCallBackListener() {
                    @Override
                    public void submitCallBack(boolean isSuccess) {
                        if (isSuccess){
                            // Navigation after a successful login follows the action extra, with
                            // the same three cases as onBackPressed.
                            if (!TextUtils.isEmpty(action)){
                                if (action.equals("back")){
                                    // Posts the three refresh events before returning, so screens
                                    // subscribed to REFRESH_HOME, REFRESH_LIFE and
                                    // REFRESH_PERSONAL can reload for the logged-in user.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_HOME));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_LIFE));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                    onBackPressed();
                                }
                            }else {
                                mystartActivity(MainActivity.class);
                            }
                        }
                    }
                });
            }

            @Override
            public void onNext(LoginEntity entity) {
                if (entity.getStatus() == 200){
                    closeSubmit(true);
                    // Links the user's id as a JPush alias, using 1002 as the operation sequence
                    // number.
                    JPushInterface.setAlias(LoginActivity.this, 1002, entity.getData().getId());
                    UserInfoCacheUtil.saveUserToken(entity.getData().getToken());
                    UserInfoCacheUtil.saveUserReCode(entity.getData().getReCode());
                    // The phone is cached under TEMP_PHONE_KEY along with the token and reCode
                    // stored just above.
                    SharedUtils.setParam(Contents.TEMP_PHONE_KEY, phone);
                }else {
                    closeSubmit(false);
                    ToastUtils.showToast(entity.getMsg(), 1);
                }
            }

            @Override
            public void onError(Throwable e) {
                closeSubmit(false);
                ToastUtils.showToast(R.string.network_error_tip, 1);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void onRetry() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(action)){
            mystartActivity(MainActivity.class);
            super.onBackPressed();
        }else {
            if (action.equals("back")){
                super.onBackPressed();
            }
        }
    }
}
