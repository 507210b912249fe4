/*
 * Shows one order, fetched by the id passed in the launching Intent, and offers the actions that
 * fit its state. initView binds the views and reads the id, addListener wires clicks, row binding
 * and the scroll-driven title fade, and initData and onRetry call getOrderDetails, whose
 * successful result goes to setViewData. setViewData sets button labels from the order state and
 * stores shopInfo and orderInfo, which onClick reads later; onClick picks the action from the main
 * button's current text, so those labels and the strings compared there must match. Each order
 * action shows a submit dialog in onSubscribe, closes it with a success flag, and in its callback
 * posts EventBus refresh messages so other order screens reload.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.GsonUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.index.IndexGoodsDetailsActivity;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
import com.obnoria.fantuanuser.dialog.PayDialog;
import com.obnoria.fantuanuser.dialog.QRCodeDialog;
import com.obnoria.fantuanuser.dialog.WarningDialog;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.OrderDetailsEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.WechatEntity;
import com.obnoria.fantuanuser.map.NavigationActivity;
import com.obnoria.fantuanuser.network.PersonalInterface;
import com.obnoria.fantuanuser.payment.alipay.Alipay;
import com.obnoria.fantuanuser.payment.weixin.WXPay;
import com.obnoria.fantuanuser.util.AppDrawableUtil;
import com.obnoria.fantuanuser.util.SpecificationUtil;
import com.obnoria.fantuanuser.view.RectfImage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for all of its own clickable views and routes them through one switch
 * on the view id.
 */
public class GoodsOrderDetailsActivity extends QyBaseActivity implements View.OnClickListener {

    private NestedScrollView nest_scroll;
    private ImageView im_back;
    private RelativeLayout re_title_bar;
    private TextView tv_title;
    //订单状态
    private TextView tv_status;
    //取消订单
    private TextView tv_cancel_order;
    private TextView tv_del;
    private TextView tv_pay;
    //店铺信息
    private LinearLayout ll_shop;
    private RectfImage shop_logo;
    private TextView tv_shop_name;
    private MyRatingBar rating_bar;
    private TextView tv_time;
    private ImageView im_call_phone;
    private QyRecyclerView recycler;

    private TextView tv_navigation;
    //金额
    private TextView tv_total_moeny;
    private TextView tv_fanxian;
    //其他信息
    private TextView tv_user_account;
    private TextView tv_order_num;
    private TextView tv_create_time;

    /**
     * Holds the order's sonList rows; each row is bound by the listener registered in addListener
     * and is refilled on every successful load.
     */
    private QyRecyclerviewAdapter<OrderDetailsEntity.DataBean.SonListBean> adapter;
    /**
     * Set by setViewData on each successful load; the review branch of onClick reads its id, order
     * number, shop id and type from here.
     */
    private OrderDetailsEntity.DataBean orderInfo;
    /**
     * Taken from the loaded order in setViewData; the phone, navigation and shop-row clicks all
     * read it, so they act on the most recently loaded shop.
     */
    private OrderDetailsEntity.DataBean.ShopInfoBean shopInfo;
    //订单ID
    private String id;
    private NetWorkManager mNetWorkManager;
    //是否是配送订单
    private int isDelivery;
    /**
     * Delivery contact block; setViewData shows it only when the order has a non-empty link phone,
     * together with the box-fee and delivery-fee lines.
     */
    private LinearLayout ll_peisong;
    private TextView tv_link_man;
    private TextView tv_link_phone;
    private TextView tv_link_address;
    private TextView tv_canhe_fei;
    private TextView tv_peisong_fei;
    private TextView tv_remark;

    private View view_line;

    /**
     * setViewData hides these four views on every load.
     */
    private TextView tv10;
    private TextView tv11;
    private TextView tv12;
    private TextView tv13;
    /**
     * Shown only when the order has a non-empty userTime; otherwise gone.
     */
    private TextView tv_hexiao_time;


    /**
     * Layout handed to the base activity for this screen.
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_goods_order_details;
    }

    /**
     * Binds every view field, reads the order id and creates the adapter and network manager;
     * addListener and initData use the fields set here.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar,true);

        im_back = findViewById(R.id.im_back);

        tv_remark = findViewById(R.id.tv_remark);

        tv_cancel_order = findViewById(R.id.tv_cancel_order);

        view_line = findViewById(R.id.view_line);

        tv_status = findViewById(R.id.tv_status);

        tv_total_moeny = findViewById(R.id.tv_total_moeny);
        ll_shop = findViewById(R.id.ll_shop);
        nest_scroll = findViewById(R.id.nest_scroll);

        tv_title = findViewById(R.id.tv_title);
        tv_fanxian = findViewById(R.id.tv_fanxian);
        tv_del = findViewById(R.id.tv_del);

        tv_hexiao_time = findViewById(R.id.tv_hexiao_time);

        tv_order_num = findViewById(R.id.tv_order_num);
        rating_bar = findViewById(R.id.rating_bar);

        tv_create_time = findViewById(R.id.tv_create_time);
        tv_user_account = findViewById(R.id.tv_user_account);

        tv_navigation = findViewById(R.id.tv_navigation);

        tv_shop_name = findViewById(R.id.tv_shop_name);
        shop_logo = findViewById(R.id.shop_logo);
        tv_time = findViewById(R.id.tv_time);
        recycler = findViewById(R.id.recycler);
        im_call_phone = findViewById(R.id.im_call_phone);
        // The id is read once here; retries, reloads and all actions reuse this same value.
        id = getIntent().getStringExtra("id");

        tv_pay = findViewById(R.id.tv_pay);

        // Rows use goods_order_details_item_layout; their contents are filled by the bind listener
        // set in addListener.
        adapter = new QyRecyclerviewAdapter<>(this, R.layout.goods_order_details_item_layout);
        recycler.setAdapter(adapter);

        mNetWorkManager = NetWorkManager.getInstance(this);

        ll_peisong = findViewById(R.id.ll_peisong);
        tv_link_man = findViewById(R.id.tv_link_man);
        tv_link_phone = findViewById(R.id.tv_link_phone);
        tv_link_address = findViewById(R.id.tv_link_address);
        tv_canhe_fei = findViewById(R.id.tv_canhe_fei);
        tv_peisong_fei = findViewById(R.id.tv_peisong_fei);

        tv10 = findViewById(R.id.tv10);
        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        tv13 = findViewById(R.id.tv13);
    }

    /**
     * Registers click handling for the action views, the row binder and the scroll listener that
     * fades the title bar.
     */
    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        im_call_phone.setOnClickListener(this);
        tv_navigation.setOnClickListener(this);
        tv_cancel_order.setOnClickListener(this);
        ll_shop.setOnClickListener(this);

        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<OrderDetailsEntity.DataBean.SonListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, OrderDetailsEntity.DataBean.SonListBean bean, int position) {
                // Image paths from the server are relative, so the host prefix is prepended before
                // loading.
                holder.setImage(R.id.goods_image, Api.HOST + bean.getImg());
                holder.setText(R.id.tv_goods_name, bean.getSpuName());
                holder.setText(R.id.tv_spe, SpecificationUtil.getOrderDetailsSpeStr(bean.getSpe()));
                // Price shows two decimals, e.g. an app price of 12.5 is displayed as "12.50".
                holder.setText(R.id.tv_price, String.format("%.2f", bean.getAppPrice()));
                holder.setText(R.id.tv_count, "X" + bean.getNum());
                // Tapping a row opens the goods details screen for that row's spuId.
                holder.setItemOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getSpuId());
                    mystartActivity(IndexGoodsDetailsActivity.class, bundle);
                });
            }
        });

        // 标题栏随滚动渐变，滚动超过 50 后完全不透明
        nest_scroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Past 50 pixels the bar is fixed at opaque white with a black title and back icon; up
            // to 50 the colours are interpolated below.
            if (scrollY > 50) {
                AppDrawableUtil.setImageViewColor(im_back, Color.rgb(0, 0, 0));
                re_title_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                tv_title.setTextColor(Color.argb(255, 0, 0, 0));
            } else {
                // percent grows linearly from 0 to 1 over the first 50 pixels; e.g. scrollY 25
                // gives 0.5, so title alpha and grey are (int)(255*0.5)=127, the back icon becomes
                // rgb(127,127,127) and the bar is white at alpha 127. At scrollY 0 the bar is
                // transparent and the title and icon are white.
                float percent = Math.abs(scrollY) * 1f / 50f;
                tv_title.setTextColor(Color.argb((int) (255 * percent), (int) (255 * (1 - percent)), (int) (255 * (1 - percent)), (int) (255 * (1 - percent))));
                AppDrawableUtil.setImageViewColor(im_back, Color.rgb((int) (255 * (1 - percent)), (int) (255 * (1 - percent)), (int) (255 * (1 - percent))));
                re_title_bar.setBackgroundColor(Color.argb((int) (255 * percent), 255, 255, 255));
            }
        });
    }

    /**
     * The first load happens here; setViewData fills the screen only after the request succeeds.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getOrderDetails();
    }

    /**
     * Reloads the same order id; the same request path is used as on first load.
     */
    @Override
    public void onRetry() {
        getOrderDetails();
    }

    /**
     * shopInfo and orderInfo read below come from the latest successful load in setViewData.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.tv_pay:
                // The main button carries several actions; which one runs depends only on the
                // label setViewData gave it, compared exactly after trimming.
                String pay = tv_pay.getText().toString().trim();
                if (pay.equals("评价")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderInfo.getId());
                    bundle.putString("orderNo", orderInfo.getOrderNo());
                    bundle.putString("shopId", orderInfo.getShopId());
                    bundle.putString("type", orderInfo.getType());


                    // Opens the review screen with request code 132; the order is reloaded only
                    // when the result code is also 132, so backing out without submitting leaves
                    // the screen unchanged.
                    mystartActivityForResult(CommentActivity.class, bundle, 132, new ResultActivityCallBackListener() {
                        @Override
                        public void callBack(int requestCode, int resultCode, Intent data) {
                            if (requestCode == 132 && resultCode == 132) {
                                getOrderDetails();
                            }
                        }
                    });
                } else if (pay.equals("立即支付")) {
                    // The dialog returns the chosen method's display name; it is mapped to the
                    // "wechat" or "alipay" code that orderPay and the server expect.
                    PayDialog.Show(GoodsOrderDetailsActivity.this, new PayDialog.OnEventListener() {
                        @Override
                        public void OnEvent(String payName) {
                            String payWay = null;
                            if (payName.equals("微信支付")) {
                                payWay = "wechat";
                            } else if (payName.equals("支付宝")) {
                                payWay = "alipay";
                            }
                            orderPay(id, payWay);
                        }
                    });
                } else if (pay.equals("二维码")) {
                    // QR content is the order id with a fixed prefix, e.g. id "88" encodes
                    // "fantuan-88".
                    QRCodeDialog.Show(this, "fantuan-" + id);
                } else if (pay.equals("查看评价")) {
                    // Opens the read-only review view for this order by its id.
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", id);
                    mystartActivity(ShowCommentActivity.class, bundle);
                } else if (pay.equals("确认收货")) {
                    // Confirms receipt for this order through sureReceive.
                    sureReceive(id);
                }
                break;
            case R.id.tv_del:
                // Deletion asks for confirmation first and only runs when the button reads the
                // delete label that setViewData sets for states 3 and 4.
                if (tv_del.getText().toString().trim().equals("删除订单")) {
                    WarningDialog.Show(this, "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            delOrder(id);
                        }
                    });
                }

                break;
            case R.id.im_call_phone:
                // The shop's account field is used as the phone number; an empty one shows a toast
                // instead of the call dialog.
                if (TextUtils.isEmpty(shopInfo.getAccount())) {
                    ToastUtils.showToast("未获取到商铺的联系方式", Toast.LENGTH_LONG);
                    return;
                } else {
                    CallPhoneDialog.showIos(this, getSupportFragmentManager(), "系统提示", "是否拨打", shopInfo.getAccount());
                }
                break;
            case R.id.tv_navigation:
                // Navigation needs both coordinates; an empty latitude or longitude stops here
                // with a toast.
                if (TextUtils.isEmpty(shopInfo.getLat()) || TextUtils.isEmpty(shopInfo.getLon())) {
                    ToastUtils.showToast("商铺未设置定位信息", Toast.LENGTH_LONG);
                } else {
                    // The parsed doubles are discarded; parsing only rejects text such as "abc"
                    // via the catch below, and the original strings are what get passed on.
                    try {
                        // 校验经纬度格式
                        Double.parseDouble(shopInfo.getLat());
                        Double.parseDouble(shopInfo.getLon());
                        Bundle bundle = new Bundle();
                        bundle.putString("lon", shopInfo.getLon());
                        bundle.putString("lat", shopInfo.getLat());
                        bundle.putString("address", shopInfo.getAddress());
                        mystartActivity(NavigationActivity.class, bundle);
                    } catch (Exception e) {
                        ToastUtils.showToast("商铺位置信息错误", Toast.LENGTH_LONG);
                    }
                }
                break;
            case R.id.tv_cancel_order:
                // Cancellation runs straight away, with no confirmation dialog.
                cancelOrder(id);
                break;
            case R.id.ll_shop:
                // Opens the shop's details page using the id of the loaded shop.
                Bundle bundle = new Bundle();
                bundle.putString("id", shopInfo.getId());
                mystartActivity(ShopDetailsActivity.class, bundle);
                break;
        }
    }

    /*
     * 得到订单详情
     *
     *  */
    private void getOrderDetails() {
        // Runs the request on the io scheduler and handles it on the main thread; the loading
        // state is shown in onSubscribe, and a status other than 200 shows the error state with
        // the server's message.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity entity) {
                        // Only status 200 counts as success; the content view is shown before the
                        // data is filled in.
                        if (entity.getStatus() == 200) {
                            showContent();
                            setViewData(entity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures use the network-error state, which differs from the
                        // server-error state above.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /*
     * 展示数据
     *
     *  */
    private void setViewData(OrderDetailsEntity.DataBean info) {
        // Fills every view from one loaded order and decides which buttons appear and what the
        // main button says.
        isDelivery = info.getIsDelivery();

        // Worked case: state 2 with isCanCom 1 and isComment 0 shows "评价"; with isComment 1 it
        // shows "查看评价"; with isCanCom not 1 the button is hidden. A state outside 0 to 4 leaves
        // the buttons as they were.
        switch (info.getState()) {
            case 0://待付款
                tv_status.setText("待付款");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_dsh, 0, 0, 0);
                tv_cancel_order.setVisibility(View.VISIBLE);
                tv_del.setVisibility(View.GONE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_pay.setText("立即支付");
                tv_cancel_order.setText("取消订单");
                break;
            case 1:
                tv_status.setText("待使用");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_dsh, 0, 0, 0);
                tv_cancel_order.setVisibility(View.VISIBLE);
                tv_del.setVisibility(View.GONE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_pay.setText("二维码");
                tv_cancel_order.setText("取消订单");
                break;
            case 2:
                tv_status.setText("已完成");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                tv_cancel_order.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                if (info.getIsCanCom() == 1) {
                    tv_pay.setVisibility(View.VISIBLE);
                    if (info.getIsComment() == 1) {
                        tv_pay.setText("查看评价");
                    } else {
                        tv_pay.setText("评价");
                    }
                } else {
                    tv_pay.setVisibility(View.GONE);
                }
                break;
            case 3:
                tv_status.setText("已取消");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                tv_cancel_order.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.GONE);
                tv_del.setText("删除订单");

                break;
            case 4:
                tv_status.setText("已过期");
                tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
                tv_cancel_order.setVisibility(View.GONE);
                tv_del.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.GONE);
                tv_del.setText("删除订单");

                break;
        }


        // The delivery block depends on whether a link phone is present, not on the isDelivery
        // field read above.
        if (TextUtils.isEmpty(info.getLinkPhone())) {
            ll_peisong.setVisibility(View.GONE);
            tv_canhe_fei.setVisibility(View.GONE);
            tv_peisong_fei.setVisibility(View.GONE);
        } else {
            ll_peisong.setVisibility(View.VISIBLE);
            tv_link_man.setText("联系人：" + info.getLinkMan());
            tv_link_phone.setText("联系电话：" + info.getLinkPhone());
            tv_link_address.setText("详细地址：" + info.getReceiveAddress());
            tv_canhe_fei.setVisibility(View.VISIBLE);
            tv_peisong_fei.setVisibility(View.VISIBLE);
            // Fees show two decimals, e.g. a box fee of 2 appears as "2.00" after the currency
            // sign.
            tv_canhe_fei.setText("餐盒费：￥" + String.format("%.2f", info.getBoxFee()));
            tv_peisong_fei.setText("配送费：￥" + String.format("%.2f", info.getDeliveryMoney()));
        }

        // Stored here so later clicks act on this order and shop.
        shopInfo = info.getShopInfo();
        orderInfo = info;


        //留言
        if (TextUtils.isEmpty(info.getRemark())) {
            // With no remark, both the remark line and its divider are hidden.
            tv_remark.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        } else {
            tv_remark.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            tv_remark.setText("留言：" + (TextUtils.isEmpty(info.getRemark()) ? "" : info.getRemark()));
        }


        ImageLoad.showImage(this, shop_logo, Api.HOST + info.getShopInfo().getLogo());
        tv_shop_name.setText(info.getShopInfo().getName());
        // The server's star value is halved for the rating bar, e.g. 9 becomes 4.5 stars.
        rating_bar.setStar(info.getShopInfo().getStar() / 2f);
        tv_time.setText(info.getShopInfo().getBusinessTime());
        tv_navigation.setText(info.getShopInfo().getAddress());
        tv_order_num.setText("订单编号：" + info.getOrderNo());
        tv_user_account.setText("用户账号：" + info.getAccount());
        // The total shown is payMoney with two decimals.
        tv_total_moeny.setText("订单总额：¥" + String.format("%.2f", info.getPayMoney()));

        // The cashback line is hidden for "setMeal" and "twoGroup" orders, but its text is still
        // set so it is ready if the view is shown.
        if (info.getType().equals("setMeal") || info.getType().equals("twoGroup")) {
            tv_fanxian.setVisibility(View.GONE);
        } else {
            tv_fanxian.setVisibility(View.VISIBLE);
        }
        tv_fanxian.setText("返现金额: ￥" + String.format("%.2f",
                info.getUserAddBalance()));

        tv_create_time.setText("下单时间：" + info.getCreateTime());
        // Verification time appears only when the order has a non-empty userTime.
        if (TextUtils.isEmpty(info.getUserTime()))
            tv_hexiao_time.setVisibility(View.GONE);
        else {
            tv_hexiao_time.setVisibility(View.VISIBLE);
            tv_hexiao_time.setText("核销时间：" + info.getUserTime());
        }

        tv10.setVisibility(View.GONE);
        tv11.setVisibility(View.GONE);
        tv12.setVisibility(View.GONE);
        tv13.setVisibility(View.GONE);

        // Replaces the adapter's rows with this order's sonList.
        adapter.setData(info.getSonList());


    }


    /*
     *
     * 删除订单
     *  */
    private void delOrder(String id) {
        // The listener given to showSubmit acts only when isSuccess is true; onNext passes true to
        // closeSubmit only for status 200, and onError passes false.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // On success, refresh messages go to the order lists and the
                                    // personal page, then the screen closes, since the deleted
                                    // order no longer exists.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /*
     * 取消订单
     *
     *  */
    private void cancelOrder(String id) {
        // Same submit pattern as delOrder; on success the order is reloaded here so its status and
        // buttons update, and the lists are told to refresh.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .cancelOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    getOrderDetails();
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity baseEntity) {
                        if (baseEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(baseEntity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 订单支付
     *
     * @param payWay 支付方式 alipay wechat
     */
    private void orderPay(String id, final String payWay) {
        // Asks the server to create a payment for this order with the chosen method; the response
        // data is then handed to the matching payment client in the submit callback.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderAddBySingle(id, payWay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                // orderEntity is set in onNext before closeSubmit(true), so it
                                // holds the server's payment data when this success branch reads
                                // it.
                                if (isSuccess) {
                                    if (payWay.equals("alipay")) {
                                        // For alipay the data field is used directly as the order
                                        // string.
                                        String orderString = (String) orderEntity.getData();
                                        Alipay.getInstance(GoodsOrderDetailsActivity.this).doPay(orderString, new Alipay.AlipayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                // A successful payment reloads the order and posts
                                                // refresh messages; the other outcomes only show a
                                                // toast.
                                                getOrderDetails();
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                            }

                                            @Override
                                            public void onDealing() {
                                                ToastUtils.showToast("支付异常", Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                ToastUtils.showToast("支付错误", Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onError(String errorInfo) {
                                                ToastUtils.showToast("支付错误 错误信息 : " + errorInfo, Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", Toast.LENGTH_LONG);
                                            }
                                        });
                                    } else if (payWay.equals("wechat")) {
                                        // For wechat the data is turned into a JSON string, parsed
                                        // to WechatEntity to get the appid for the client, and the
                                        // same JSON string is passed to doPay.
                                        String payJson = GsonUtil.JsonFormToBean(orderEntity.getData());
                                        WechatEntity weixinEntity = GsonUtil.BeanFormToJson(payJson, WechatEntity.class);
                                        WXPay.getInstance(GoodsOrderDetailsActivity.this, weixinEntity.getAppid()).doPay(payJson, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                getOrderDetails();
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                // Error codes 1, 2 and 3 each get their own message;
                                                // any other code gets the generic payment error.
                                                if (error_code == 1) {
                                                    ToastUtils.showToast("未安装微信或微信版本过低", Toast.LENGTH_LONG);
                                                } else if (error_code == 2) {
                                                    ToastUtils.showToast("支付参数错误", Toast.LENGTH_LONG);
                                                } else if (error_code == 3) {
                                                    ToastUtils.showToast("支付失败", Toast.LENGTH_LONG);
                                                } else {
                                                    ToastUtils.showToast("支付错误", Toast.LENGTH_LONG);
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                    // Per-request holder for the successful response; it is written only when the
                    // status is 200.
                    private SubmitEntity orderEntity;

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            orderEntity = entity;
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 确认收货
     */
    private void sureReceive(String id) {

        // On success this posts refresh messages but does not reload this screen's order, unlike
        // cancelOrder and payment.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .sureReceive(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        // Only status 200 counts as success; any other status closes the dialog
                        // with false and shows the server's message.
                        if (entity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


}
