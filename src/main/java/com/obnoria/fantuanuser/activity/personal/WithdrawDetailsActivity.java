/*
 * Shows one past withdrawal record passed in through the intent extra "info" and loads the same
 * system-parameter tip as the request form. initView only reads the extra. initData starts the tip
 * request and then, if a record was passed, sets the status block from its audit code. It then
 * copies the amount, platform, account, payee name and phone into read-only text views. The back
 * button is the only control wired to a click handler.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.entity.WalletEntity;
import com.obnoria.fantuanuser.network.HomeInterface;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 提现申请
 */

public class WithdrawDetailsActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView btn_back;
    private RelativeLayout re_title_bar;
    private TextView tv_title;
    private TextView tv_user_name;
    private TextView tv_status;
    private TextView tv_num;
    private TextView tv_auditReason;
    private RelativeLayout re_audio_description;
    private TextView tv_tip;
    private TextView tv_bank;
    private TextView tv_price;
    private TextView tv_phone;
    private TextView tv_account;
    /**
     * Record read as a Serializable extra. It is null when the extra is missing, and then every
     * record view keeps its layout default.
     */
    private WalletEntity.DataBean.ListBean info;

    private NetWorkManager mNetWorkManager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_back = findViewById(R.id.btn_back);
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("提现申请");
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_status = findViewById(R.id.tv_status);
        tv_num = findViewById(R.id.tv_num);
        tv_auditReason = findViewById(R.id.tv_auditReason);
        tv_tip = findViewById(R.id.tv_tip);
        tv_bank = findViewById(R.id.tv_bank);
        tv_price = findViewById(R.id.tv_price);
        tv_phone = findViewById(R.id.tv_phone);
        tv_account = findViewById(R.id.tv_account);
        re_audio_description = findViewById(R.id.re_audio_description);

        info = (WalletEntity.DataBean.ListBean) getIntent().getSerializableExtra("info");

        mNetWorkManager = NetWorkManager.getInstance(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        getSystemParams();

        if (info != null) {
            // Audit code 0 shows the failure reason, while codes 1 and 2 hide it. All three show
            // the status block and the record number with an "NO." prefix. Any other code matches
            // no case, so status, number and reason keep their layout defaults, but the fields
            // below are still filled.
            switch (info.getExtractInfo().getAudit()) {
                case 0://审核失败
                    re_audio_description.setVisibility(View.VISIBLE);
                    tv_auditReason.setVisibility(View.VISIBLE);
                    tv_auditReason.setText("审核理由：" + info.getExtractInfo().getAuditReason());
                    tv_status.setText("审核失败");
                    tv_num.setText("NO." + info.getExtractInfo().getNumber());
                    break;
                case 1://审核成功
                    re_audio_description.setVisibility(View.VISIBLE);
                    tv_status.setText("审核成功");
                    tv_num.setText("NO." + info.getExtractInfo().getNumber());
                    tv_auditReason.setVisibility(View.GONE);
                    break;
                case 2://待审核
                    re_audio_description.setVisibility(View.VISIBLE);
                    tv_auditReason.setVisibility(View.GONE);
                    tv_num.setText("NO." + info.getExtractInfo().getNumber());
                    tv_status.setText("待审核");
                    break;
            }

            // Amount at two decimals, e.g. 50 is shown as "50.00".
            tv_price.setText(String.format("%.2f", info.getExtractInfo().getMoney()));
            tv_bank.setText(info.getExtractInfo().getPlatform());
            tv_account.setText(info.getExtractInfo().getRepeatAccount());
            tv_user_name.setText(info.getExtractInfo().getReceiptName());
            tv_phone.setText(info.getExtractInfo().getLinkPhone());
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
    }

    /**
     * 获取系统参数
     */
    private void getSystemParams() {
        // On status 200, the returned codeValue becomes the tip text. Otherwise the server message
        // is toasted with the error state. A transport failure shows the network-error state, from
        // which onRetry asks again.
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
        }
    }

    @Override
    public void onRetry() {
        // Repeats only the tip request; the record fields are set once in initData and are not
        // refilled here.
        getSystemParams();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_withdraw_details;
    }
}
