/*
 * Runs the personal-centre screen: a profile header with avatar, nickname, balance and order
 * counts, a fixed local menu list, and taps that open other screens. initData calls getData, which
 * loads the profile off the main thread when the user is logged in and hands it to setViewData;
 * when logged out it fills the header with placeholders instead. getData runs again on
 * pull-to-refresh, on onRetry and on a REFRESH_PERSONAL EventBus message. EventBus registration
 * happens in initView and is undone in onDestroyView. reCode and userId keep values from the last
 * successful load for the invite-QR menu entry.
 */
package com.obnoria.fantuanuser.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseFragment;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.util.ViewSizeUtil;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.WebActivity;
import com.obnoria.fantuanuser.activity.personal.AddressListActivity;
import com.obnoria.fantuanuser.activity.personal.FeedBackActivity;
import com.obnoria.fantuanuser.activity.personal.MyCollectionActivity;
import com.obnoria.fantuanuser.activity.personal.OrderListActivity;
import com.obnoria.fantuanuser.activity.personal.QRExtensionActivity;
import com.obnoria.fantuanuser.activity.personal.SetingsActivity;
import com.obnoria.fantuanuser.activity.personal.UserInfoActivity;
import com.obnoria.fantuanuser.activity.personal.WalletActivity;
import com.obnoria.fantuanuser.dialog.ListDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.MyMenuEntity;
import com.obnoria.fantuanuser.entity.PersonalEntity;
import com.obnoria.fantuanuser.entity.SystemParamsEntity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;
import com.obnoria.fantuanuser.view.GardenImage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener for the three header targets (avatar, wallet, orders); menu rows
 * get their own listeners when they are bound.
 */
public class PersonalFragment extends QyBaseFragment implements View.OnClickListener {

    private QyRecyclerView recycler;
    /**
     * Holds the fixed menu built in initData; rows are bound with my_item_layout by the binder set
     * in addListener.
     */
    private QyRecyclerviewAdapter<MyMenuEntity> adapter;
    private RelativeLayout rl_top,re_head;
    private GardenImage user_head;
    private TextView tv_balance;
    private LinearLayout ll_wallet;
    private TextView tv_goods_order_num;
    private TextView tv_online_order_num;
    private LinearLayout ll_order;
    private TextView tv_user_name;
    /**
     * Filled only by setViewData after a successful load; it stays null until then and is passed
     * as-is to the invite QR screen.
     */
    private String reCode;
    private String userId;

    /**
     * Obtained in initView; getData and getPhone both build their request interfaces from its
     * retrofit, so neither may run before initView.
     */
    private NetWorkManager mNetWorkManager;
    private SmartRefreshLayout refresh_layout;

    /**
     * Supplies the layout that the base class inflates into the rootView passed to initView.
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_personal_layout;
    }

    /**
     * Binds the views and attaches the adapter. It also registers for EventBus here, so OnEvent
     * only receives messages between view creation and onDestroyView.
     */
    @Override
    protected void initView(Bundle savedInstanceState, View rootView) {
        re_head = rootView.findViewById(R.id.re_head);
        setStateBarTranslucent(true);
        recycler = rootView.findViewById(R.id.recycler);
        rl_top = rootView.findViewById(R.id.rl_top);
        user_head = rootView.findViewById(R.id.user_head);
        tv_balance = rootView.findViewById(R.id.tv_balance);
        refresh_layout = rootView.findViewById(R.id.refresh_layout);
        tv_goods_order_num = rootView.findViewById(R.id.tv_goods_order_num);
        tv_user_name = rootView.findViewById(R.id.tv_user_name);
        ll_wallet = rootView.findViewById(R.id.ll_wallet);
        tv_online_order_num = rootView.findViewById(R.id.tv_online_order_num);
        ll_order = rootView.findViewById(R.id.ll_order);
        adapter = new QyRecyclerviewAdapter<>(getActivity(), R.layout.my_item_layout);
        recycler.setAdapter(adapter);
        EventBus.getDefault().register(this);
        mNetWorkManager = NetWorkManager.getInstance(getActivity());

        // The menu is a fixed local list with nothing more to page in, so only pull-to-refresh
        // stays available.
        refresh_layout.setEnableLoadMore(false);
    }

    /**
     * Reloads the header only for the REFRESH_PERSONAL action; any other EventBus message is
     * ignored.
     */
    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.REFRESH_PERSONAL) {
            getData();
        }
    }

    /**
     * Chooses between loading from the server and showing the logged-out placeholders.
     * Pull-to-refresh is enabled only in the logged-in case, so the refresh listener never runs
     * getData while logged out.
     */
    private void getData() {
        if (UserInfoCacheUtil.isLogin()) {
            refresh_layout.setEnableRefresh(true);
            tv_user_name.setTextColor(Color.parseColor("#333333"));
            // The call runs on the IO scheduler and its results are observed on the main thread,
            // so the callbacks below can touch views directly.
            mNetWorkManager.retrofit.create(PersonalInterface.class).getPersonal()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PersonalEntity>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Each terminal path (success, server error, network error) calls
                            // showContent to clear this loading state.
                            showLoading();
                        }

                        @Override
                        public void onNext(PersonalEntity entity) {
                            showContent();
                            // Only status 200 counts as success. Otherwise the refresh is finished
                            // as failed and the server's message is shown as a toast.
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

                        // All handling happens in onNext and onError, so nothing is left to do
                        // here.
                        @Override
                        public void onComplete() {

                        }
                    });
        }else {
            // The order counts are set only here, to zero; setViewData does not touch them.
            refresh_layout.setEnableRefresh(false);
            user_head.setImageResource(R.drawable.icon_mrtx);
            tv_user_name.setText("未登录");
            tv_user_name.setTextColor(Color.parseColor("#999999"));
            tv_goods_order_num.setText("0");
            tv_online_order_num.setText("0");
            tv_balance.setText("0.00");
        }
    }

    /**
     * Fetches the userServiceHotline system parameter again on each tap of the hotline entry, then
     * offers the numbers in a list dialog.
     */
    private void getPhone() {
        mNetWorkManager.retrofit.create(PersonalInterface.class).systemParams("userServiceHotline")
                .subscribeOn(Schedulers.io())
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
                            List<String> list = new ArrayList<>();
                            String codeValue = entity.getData().getCodeValue();
                            // An empty value ends the flow silently, with no toast, even though a
                            // loading state was already shown.
                            if (TextUtils.isEmpty(codeValue)) {
                                return;
                            }
                            // A comma-separated value becomes one entry per number; for example
                            // "A,B" gives two entries. split drops trailing empty strings, so "A,"
                            // gives just "A".
                            if (codeValue.contains(",")) {
                                list.addAll(Arrays.asList(codeValue.split(",")));
                            } else {
                                list.add(codeValue);
                            }
                            // Reachable when the value holds only commas: "," splits into an empty
                            // array, so the list stays empty and this toast is shown.
                            if (list.size() <= 0) {
                                ToastUtils.showToast("未获取到平台客服电话", 1);
                                return;
                            }
                            // Picking a number opens a confirm-call dialog carrying that number,
                            // hosted in this fragment's child fragment manager.
                            ListDialog.Show(getActivity(), list, new ListDialog.onItemListener() {
                                @Override
                                public void OnClick(String phone) {
                                    CallPhoneDialog.showIos(getActivity(), getChildFragmentManager(), "系统提示", "是否拨打", phone);
                                }
                            });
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

    /**
     * Applies a successful profile load. A null data block leaves the header unchanged, and so do
     * reCode and userId.
     */
    private void setViewData(PersonalEntity.DataBean entity) {
        if (entity == null) {
            return;
        }
        userId = entity.getId();
        reCode = entity.getReCode();
        // The avatar path from the server is prefixed with Api.HOST, and the default icon serves
        // as both placeholder and error image.
        ImageLoad.showImage(getActivity(), user_head, R.drawable.icon_mrtx, R.drawable.icon_mrtx, Api.HOST + entity.getHeadImg());
        tv_user_name.setText(entity.getNickname());
        // Balance arrives as a string that must parse as a float. It is shown with two decimals,
        // e.g. "12.5" becomes "12.50".
        tv_balance.setText(String.format("%.2f", Float.valueOf(entity.getBalance())));
    }

    /**
     * Starts the first load and builds the seven menu entries. Their labels also act as the keys
     * of the click switch in addListener, so renaming an entry here needs the matching case
     * renamed too.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getData();
        List<MyMenuEntity> list = new ArrayList<>();
        list.add(new MyMenuEntity("邀请二维码", R.drawable.icon_code));
        list.add(new MyMenuEntity("我的收藏", R.drawable.icon_wdsc));
        list.add(new MyMenuEntity("收货地址", R.drawable.icon_shdz));
        list.add(new MyMenuEntity("商家入驻", R.drawable.icon_sjrz));
        // Only this entry carries a tip, the service hours; the binder hides the tip view for the
        // others.
        list.add(new MyMenuEntity("客服热线", R.drawable.icon_kfrx,"周一至周五10:00-17:00  (节假日除外)"));
        list.add(new MyMenuEntity("意见反馈", R.drawable.icon_yjfk));
        list.add(new MyMenuEntity("设置", R.drawable.icon_set));
        adapter.setData(list);
    }

    /**
     * Wires the header clicks to onClick, pull-to-refresh to getData, the one-time header sizing
     * and the menu row binding.
     */
    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        user_head.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        // Waits until rl_top has been measured, then sizes it through ViewSizeUtil, offsets
        // re_head and removes itself, so the sizing runs once.
        rl_top.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (rl_top.getMeasuredHeight() > 0) {
                    ViewSizeUtil.setViewHeight(getActivity(), rl_top, 0, 1, 375, 170);
                    rl_top.requestLayout();
                    setOffsetView(re_head);
                    rl_top.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current draw pass. Frames are skipped until the
                // header is measured, and the one right after resizing is skipped too, so the old
                // size is never drawn.
                return false;
            }
        });
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<MyMenuEntity>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, final MyMenuEntity myMenuEntity, int position) {
                holder.setImage(R.id.menu_icon, myMenuEntity.getMenuIcon());
                holder.setText(R.id.tv_menu_name, myMenuEntity.getMenuName());
                // INVISIBLE rather than GONE keeps the tip's space, so rows with and without a tip
                // keep the same layout.
                if (TextUtils.isEmpty(myMenuEntity.getTip())) {
                    holder.setVisibility(R.id.tv_tip, View.INVISIBLE);
                } else {
                    holder.setVisibility(R.id.tv_tip, View.VISIBLE);
                    holder.setText(R.id.tv_tip, myMenuEntity.getTip());
                }
                holder.setItemOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Matches on the displayed label. The merchant, hotline and settings
                        // entries work without login; the others stop early when checkLogin
                        // returns false.
                        switch (myMenuEntity.getMenuName()) {
                            case "邀请二维码":
                                if (!UserInfoCacheUtil.checkLogin(getActivity())) {
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                // These come from the last successful profile load and can still
                                // be null if the fragment has not loaded one.
                                bundle.putString("reCode", reCode);
                                bundle.putString("userId", userId);
                                mystartActivity(QRExtensionActivity.class, bundle);
                                break;
                            case "我的收藏":
                                if (!UserInfoCacheUtil.checkLogin(getActivity())) {
                                    return;
                                }
                                mystartActivity(MyCollectionActivity.class);
                                break;
                            case "收货地址":
                                if (!UserInfoCacheUtil.checkLogin(getActivity())) {
                                    return;
                                }
                                Bundle addressBundle = new Bundle();
                                addressBundle.putString("action", "地址管理");
                                mystartActivity(AddressListActivity.class, addressBundle);
                                break;
                            case "商家入驻":
                                // The merchant sign-up entry opens the shared web screen, with
                                // type_key choosing the userSettledIn content.
                                Bundle webBundle = new Bundle();
                                webBundle.putString("title", "商家入驻");
                                webBundle.putString("type_key", "userSettledIn");
                                mystartActivity(WebActivity.class, webBundle);
                                break;
                            case "客服热线":
                                getPhone();
                                break;
                            case "意见反馈":
                                if (!UserInfoCacheUtil.checkLogin(getActivity())) {
                                    return;
                                }
                                mystartActivity(FeedBackActivity.class);
                                break;
                            case "设置":
                                mystartActivity(SetingsActivity.class);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * When the fragment becomes visible again, the translucent status bar is applied once more,
     * this time with re_head passed in.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStateBarTranslucent(re_head, true);
        }
    }

    /**
     * All three header targets need a login: checkLogin returning false stops the navigation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head:
                if (!UserInfoCacheUtil.checkLogin(getActivity())) {
                    return;
                }
                mystartActivity(UserInfoActivity.class);
                break;
            case R.id.ll_wallet:
                if (!UserInfoCacheUtil.checkLogin(getActivity())) {
                    return;
                }
                mystartActivity(WalletActivity.class);
                break;
            case R.id.ll_order:
                if (!UserInfoCacheUtil.checkLogin(getActivity())) {
                    return;
                }
                mystartActivity(OrderListActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * The base class's retry hook simply repeats the profile load.
     */
    @Override
    public void onRetry() {
        getData();
    }

    /**
     * Pairs with the register call in initView, so a recreated view registers once again without a
     * leftover subscription.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


}
