/*
 * Shows the user's profile page, with avatar, masked phone, membership badge, balance and
 * withdrawn total, plus buttons that open related screens. getData is the only loader. It runs
 * from initData, pull-to-refresh, onRetry, a REFRESH_PERSONAL event-bus message, and a withdraw
 * screen that returns result code 122. When logged in, it fetches the personal record on an IO
 * thread and passes it to setViewData on the main thread; when logged out, it resets the views to
 * defaults instead. setViewData stores userId, reCode and teamNum, which onClick later forwards to
 * other screens, so they reflect only the last successful load.
 */
package com.obnoria.fantuanuser.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.mine.BusinessCooperationActivity;
import com.obnoria.fantuanuser.activity.mine.MyIncomeActivity;
import com.obnoria.fantuanuser.activity.mine.MyTeamActivity;
import com.obnoria.fantuanuser.activity.personal.AddressListActivity;
import com.obnoria.fantuanuser.activity.personal.MyCollectionActivity;
import com.obnoria.fantuanuser.activity.personal.OrderListActivity;
import com.obnoria.fantuanuser.activity.personal.QRExtensionActivity;
import com.obnoria.fantuanuser.activity.personal.SetingsActivity;
import com.obnoria.fantuanuser.activity.personal.UserInfoActivity;
import com.obnoria.fantuanuser.activity.personal.WithdrawActivity;
import com.obnoria.fantuanuser.dialog.CustomerServiceDialog;
import com.obnoria.fantuanuser.dialog.InvitationDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.PersonalEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.GardenImage;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends QyBaseFragment implements View.OnClickListener {
    private NetWorkManager mNetWorkManager;

    private GardenImage user_head; //用户头像
    private TextView tv_user_name, tv_user_phone;
    private ImageView im_vip;
    private TextView btn_team, btn_income, btn_qrcode, tv_balance, tv_amountWithdrawn, btn_extract, btn_cooperation, btn_invitation,
            btn_order, btn_collect, btn_address, btn_phone, btn_setting;
    private SmartRefreshLayout refresh_layout;
    /**
     * Copied from the last successful load and forwarded by the QR and invitation buttons; both
     * stay null until a load succeeds.
     */
    private String userId, reCode;
    /**
     * Stays 0 until a load succeeds; it is what the team screen receives.
     */
    private int teamNum = 0;

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        setStateBarTranslucent(true);
        user_head = contentView.findViewById(R.id.user_head);
        tv_user_phone = contentView.findViewById(R.id.tv_user_phone);
        im_vip = contentView.findViewById(R.id.im_vip);
        btn_team = contentView.findViewById(R.id.btn_team);
        btn_income = contentView.findViewById(R.id.btn_income);
        btn_qrcode = contentView.findViewById(R.id.btn_qrcode);
        tv_balance = contentView.findViewById(R.id.tv_balance);
        tv_amountWithdrawn = contentView.findViewById(R.id.tv_amountWithdrawn);
        btn_extract = contentView.findViewById(R.id.btn_extract);
        btn_cooperation = contentView.findViewById(R.id.btn_cooperation);
        btn_invitation = contentView.findViewById(R.id.btn_invitation);
        btn_order = contentView.findViewById(R.id.btn_order);
        btn_collect = contentView.findViewById(R.id.btn_collect);
        btn_address = contentView.findViewById(R.id.btn_address);
        btn_phone = contentView.findViewById(R.id.btn_phone);
        btn_setting = contentView.findViewById(R.id.btn_setting);
        refresh_layout = contentView.findViewById(R.id.refresh_layout);
        tv_user_name = contentView.findViewById(R.id.tv_user_name);
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice without that call in between.
        EventBus.getDefault().register(this);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());

        // Only pull-down refresh is used, and getData turns even that on or off according to login
        // state.
        refresh_layout.setEnableLoadMore(false);

    }

    /**
     * Messages with any other action are ignored; with no threadMode given, EventBus delivers on
     * the posting thread.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_PERSONAL) {
            getData();
        }
    }

    /**
     * Loads the profile when logged in, or resets the views when not. Every server path calls
     * finishRefresh, so a pull-down refresh spinner always stops, marked as success only when
     * setViewData runs.
     */
    private void getData() {
        if (UserInfoCacheUtil.isLogin()) {
            refresh_layout.setEnableRefresh(true);
            tv_user_name.setTextColor(Color.parseColor("#333333"));
            Observable<PersonalEntity> observable = mNetWorkManager.retrofit.create(PersonalInterface.class)
                    .getPersonal();
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PersonalEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The loading state started here is cleared by showContent in both
                            // onNext and onError; onComplete does nothing.
                            showLoading();
                        }

                        @Override
                        public void onNext(PersonalEntity entity) {
                            showContent();
                            // 200 is the only status treated as success; any other ends the
                            // refresh as failed and shows the server's message.
                            if (entity.getStatus() == 200) {
                                refresh_layout.finishRefresh(true);
                                setViewData(entity.getData());
                            } else {
                                refresh_layout.finishRefresh(false);
                                ToastUtils.showToast(entity.getMsg(), 1);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showContent();
                            refresh_layout.finishRefresh(false);
                            ToastUtils.showToast(R.string.network_error_tip, 1);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Disabling refresh here means a logged-out user cannot pull to reload; the view only
            // updates again through an event, retry or initData.
            refresh_layout.setEnableRefresh(false);
            user_head.setImageResource(R.drawable.icon_mrtx);
            tv_user_name.setText("未登录");
            tv_user_phone.setText("");
            tv_user_name.setTextColor(Color.parseColor("#999999"));
            tv_balance.setText("0.00");
            tv_amountWithdrawn.setText("0.00");
        }
    }

    /**
     * Fetches the service hotline parameter and shows the customer service dialog with it, each
     * time the phone button is pressed, with no caching between presses.
     */
    private void getPhone() {
        Observable<SystemParamsEntity> observable = mNetWorkManager.retrofit.create(PersonalInterface.class)
                .systemParams("userServiceHotline");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SystemParamsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SystemParamsEntity entity) {
                        showContent();
                        if (entity.getStatus() == 200) {
                            List<String> phones = new ArrayList<>();
                            String mobile = entity.getData().getCodeValue();
                            if (!TextUtils.isEmpty(mobile)) {
                                // A comma-separated value becomes several entries, e.g. "a,b"
                                // gives ["a", "b"]; a value without commas becomes one entry.
                                if (mobile.contains(",")) {
                                    phones.addAll(Arrays.asList(mobile.split(",")));
                                } else {
                                    phones.add(mobile);
                                }
                                // The list can be empty only when the value is nothing but commas,
                                // since "," splits to an empty array; an empty or missing value
                                // skips this block entirely, with neither dialog nor toast.
                                if (phones.size() > 0) {
                                    // Only the first number is offered; any further numbers in the
                                    // list are not used.
                                    CustomerServiceDialog.Show(getContext(), "", phones.get(0), new CustomerServiceDialog.onFunctionListener() {
                                        @Override
                                        public void OnCallPhone(String phone) {
                                            // The dialog only reports the chosen number; the
                                            // confirm-before-dial prompt is shown here.
                                            CallPhoneDialog.showIos(getActivity(), getChildFragmentManager(),
                                                    "系统提示", "是否拨打", phone);
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast("未获取到平台客服电话", 1);
                                }
                            }
                        } else {
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showContent();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setViewData(PersonalEntity.DataBean data) {
        // A null payload leaves the previous values and fields untouched.
        if (data == null) return;
        userId = data.getId();
        reCode = data.getReCode();
        ImageLoad.showImage(getActivity(), user_head, R.drawable.icon_mrtx, R.drawable.icon_mrtx,
                Api.HOST + data.getHeadImg());
        tv_user_name.setText(data.getNickname());
        String account = data.getAccount();
        // Keeps the first three characters and everything from index 7, replacing the four
        // between, e.g. "12345678901" becomes "123****8901".
        String lastDigits = account.substring(7, account.length());
        String phoneData = account.substring(0, 3) + "****" + lastDigits;
        tv_user_phone.setText(phoneData);
        teamNum = data.getTeamNum();
        String subordinateName = data.getSubordinateName();
        // Only this exact tier name gets the svip badge; every other value gets the regular vip
        // badge.
        if (subordinateName.equals("大达人")) {
            im_vip.setImageResource(R.drawable.ic_mine_svip);
        } else {
            im_vip.setImageResource(R.drawable.ic_mine_vip);
        }
        // Rounds to two decimals for display, e.g. 12.5 becomes "12.50", with a point in every
        // locale: the same text is parsed again when opening the withdraw screen.
        tv_balance.setText(String.format(Locale.ROOT, "%.2f", Float.valueOf(data.getBalance())));
        // Display only and never parsed back, so it keeps the default locale's formatting.
        tv_amountWithdrawn.setText(String.format("%.2f", Float.valueOf(data.getAmountWithdrawn())));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // First load when the fragment's data is initialised; later loads come from refresh,
        // retry, events and the withdraw result.
        getData();
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);

        user_head.setOnClickListener(this);
        btn_team.setOnClickListener(this);
        btn_income.setOnClickListener(this);
        btn_extract.setOnClickListener(this);
        btn_cooperation.setOnClickListener(this);
        btn_invitation.setOnClickListener(this);
        btn_order.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        btn_address.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        btn_qrcode.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every branch except cooperation, phone and setting first calls checkLogin and returns
        // when it reports the user is not logged in.
        switch (v.getId()) {
            case R.id.user_head:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                mystartActivity(UserInfoActivity.class);
                break;
            case R.id.btn_team:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                Bundle teamBundle = new Bundle();
                // Passes the count from the last load, 0 if none has succeeded.
                teamBundle.putInt("teamNum", teamNum);
                mystartActivity(MyTeamActivity.class, teamBundle);
                break;
            case R.id.btn_income:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                mystartActivity(MyIncomeActivity.class);
                break;
            case R.id.btn_extract:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                Bundle withdrawBundle = new Bundle();
                // Reads the balance back from the displayed text: "0.00" when logged out,
                // otherwise the two-decimal value set by setViewData.
                withdrawBundle.putFloat("balance", Float.parseFloat(tv_balance.getText().toString()));
                mystartActivityForResult(WithdrawActivity.class, withdrawBundle, 122, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int reqCode, int resultCode, Intent data) {
                        // Reloads only when both the request code and the result code equal 122;
                        // any other result leaves the page as it is.
                        if (reqCode == 122 && resultCode == 122) {
                            getData();
                        }
                    }
                });
                break;
            case R.id.btn_cooperation:
                mystartActivity(BusinessCooperationActivity.class);
                break;
            case R.id.btn_invitation:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                // Passes reCode as loaded, which is still null if no profile load has succeeded
                // yet.
                InvitationDialog.Show(getContext(), reCode);
                break;
            case R.id.btn_order:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                mystartActivity(OrderListActivity.class);
                break;
            case R.id.btn_collect:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                mystartActivity(MyCollectionActivity.class);
                break;
            case R.id.btn_address:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                Bundle bundle = new Bundle();
                bundle.putString("action", "地址管理");
                mystartActivity(AddressListActivity.class, bundle);
                break;
            case R.id.btn_phone:
                getPhone();
                break;
            case R.id.btn_setting:
                mystartActivity(SetingsActivity.class);
                break;
            case R.id.btn_qrcode:
                if (!UserInfoCacheUtil.checkLogin(getActivity()))
                    return;
                Bundle qrBundle = new Bundle();
                // Both values come from the last successful load and are null before one.
                qrBundle.putString("reCode", reCode);
                qrBundle.putString("userId", userId);
                mystartActivity(QRExtensionActivity.class, qrBundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // Retrying from the base fragment's error state simply reruns the full load.
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters with the view's destruction, matching the registration in initView, so a
        // recreated view can register again without an EventBus error.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_mine_layout;
    }
}
