/*
 * Collects a withdrawal request and sends it to the server. initView reads the available balance
 * from the launching intent. initData starts a system-parameter request whose codeValue fills the
 * tip text, then adds the two platform choices. Tapping the platform row hands bankList and
 * tv_bank to OptionSelectUtil, and submit later reads the chosen platform back from tv_bank's
 * text. submit checks the form in a fixed order and stops at the first failure with a toast, then
 * posts all five fields as strings; only a status of 200 lets the screen end with result code 122.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.verify.UserVerify;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.OptionSelectUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提现申请
 */

public class WithdrawActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView btn_back;
    private RelativeLayout re_title_bar;
    private TextView tv_title;
    private EditText et_balance;
    private LinearLayout ll_bank;
    private TextView tv_tip;
    private EditText et_account;
    private EditText et_user_name;
    private TextView tv_bank;
    private EditText et_phone;
    private ImageView im_submit;
    private RelativeLayout root_view;
    /**
     * Available balance from the intent extra "balance", or 0 when the extra is missing; submit
     * uses it both for the 50 minimum and as the ceiling for the entered amount.
     */
    private float balance;
    private TextView tv_cancel_order;

    /**
     * Platform choices for the picker; they are added in initData, so the list is empty before
     * that runs.
     */
    private List<String> bankList = new ArrayList<>();

    private NetWorkManager mNetWorkManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_back = findViewById(R.id.btn_back);
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle(R.color.colorAppTheme, true);
        setOffsetView(re_title_bar, true);
        tv_title = findViewById(R.id.tv_title);
        et_balance = findViewById(R.id.et_balance);
        ll_bank = findViewById(R.id.ll_bank);
        tv_tip = findViewById(R.id.tv_tip);
        et_account = findViewById(R.id.et_account);
        et_user_name = findViewById(R.id.et_user_name);
        tv_bank = findViewById(R.id.tv_bank);
        et_phone = findViewById(R.id.et_phone);
        im_submit = findViewById(R.id.im_submit);
        root_view = findViewById(R.id.root_view);
        tv_cancel_order = findViewById(R.id.tv_cancel_order);

        balance = getIntent().getFloatExtra("balance", 0);

        tv_title.setText("提现申请");

        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The reply is delivered on the main thread after this method returns, so the platform
        // list below is already filled by the time the tip arrives.
        getSystemParams();

        bankList.add("微信");
        bankList.add("支付宝");
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
        im_submit.setOnClickListener(this);
        tv_cancel_order.setOnClickListener(this);
    }

    /**
     * 获取系统参数
     */
    private void getSystemParams() {
        // Fetches the parameter keyed "userWechatExtract" on an IO thread and handles the reply on
        // the main thread. A status other than 200 shows the server message and the error state. A
        // transport failure shows the network-error state, and from there onRetry sends the same
        // request again.
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .systemParams("userWechatExtract")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity entity) {
                        if (entity.getStatus() == 200) {
                            showContent();

                            tv_tip.setText(entity.getData().getCodeValue());
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        showNetWorkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.ll_bank:
                // The picker gets tv_bank as its target; submit sends whatever text that label
                // shows at submit time as the platform.
                OptionSelectUtil.Show1(this, root_view, "请选平台", bankList, tv_bank);
                break;
            case R.id.im_submit:
                submit();
                break;
            case R.id.tv_cancel_order:
                // Fills the amount field with the whole balance at two decimals, e.g. a balance of
                // 123.456 becomes "123.46", and moves the cursor to the end. A zero or negative
                // balance only shows a toast.
                if (balance > 0) {
                    et_balance.setText(String.format("%.2f", balance));
                    et_balance.setSelection(et_balance.getText().toString().length());
                } else {
                    ToastUtils.showToast("你的可用余额为0", 1);
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        getSystemParams();
    }

    /**
     * 提交提现信息
     */
    private void submit() {
        // Checked before any field is read: with a balance under 50, nothing the user typed is
        // validated.
        if (balance < 50) {
            ToastUtils.showToast("最低50元开提", 1);
            return;
        }

        String money = et_balance.getText().toString().trim();
        String platform = tv_bank.getText().toString().trim();
        String account = et_account.getText().toString().trim();
        String receiptName = et_user_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();

        if (TextUtils.isEmpty(money)) {
            ToastUtils.showToast("提现金额不能为空", 1);
            return;
        }

        // A lone or a second decimal point is no amount.
        try {
            Float.parseFloat(money);
        } catch (NumberFormatException e) {
            ToastUtils.showToast("请输入正确的提现金额", 1);
            return;
        }

        // The trial parse above has already succeeded, so re-parsing here cannot throw. An amount
        // of 49.99 stops here, while 50 goes on to the balance check.
        if (Float.parseFloat(money) < 50) {
            ToastUtils.showToast("最低50元开提", 1);
            return;
        }

        if (Float.parseFloat(money) <= 0) {
            ToastUtils.showToast("提现金额不能小于0", 1);
            return;
        }

        // Compares against the balance passed in at launch: with a balance of 80, an amount of
        // 80.5 is refused and 80 passes.
        if (Float.parseFloat(money) > balance) {
            ToastUtils.showToast("余额不足", 1);
            return;
        }

        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast("账户不能为空", 1);
            return;
        }

        if (TextUtils.isEmpty(receiptName)) {
            ToastUtils.showToast("收款人不能为空", 1);
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("联系电话不能为空", 1);
            return;
        }

        // 手机号或带区号的座机号
        if (!UserVerify.VerifyText("^(([1][3-9][0-9]{9})|([0]{1}[0-9]{2,3}-[0-9]{7,8}))$", phone)) {
            ToastUtils.showToast("联系电话格式错误", 1);
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("repeatAccount", account);
        map.put("linkPhone", phone);
        // The amount is sent as typed after trimming, not reformatted to two decimals.
        map.put("money", money);
        map.put("receiptName", receiptName);
        map.put("platform", platform);

        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .extractAuditSave(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The listener is registered as the request starts and acts only when
                        // isSuccess is true. In that case it sets result code 122 for the
                        // launching activity and closes this screen.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    setResult(122);
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        // Any status other than 200 counts as a failed submission, and the
                        // server's message is shown in both cases.
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                        }
                        ToastUtils.showToast(entity.getMsg(), 1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure is reported as a failed submission, so the listener
                        // above does nothing and the screen stays open with the form as entered.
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
        return R.layout.activity_withdraw;
    }
}
