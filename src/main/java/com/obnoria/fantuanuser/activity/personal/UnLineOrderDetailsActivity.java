/*
 * Shows one order fetched by the "id" intent extra and lets the user act on it. The order's state
 * decides what appears. A pending order (state 0) shows the pay bar, and a completed one (state 2)
 * shows the account, payment and review rows. getOrderDetails loads the order and hands the data
 * to setViewData, which caches the shop and order beans; the click handlers read those beans
 * later. Paying, deleting and reviewing each go back to the server or to another screen, and the
 * page reloads after a successful payment or a returned review. The title bar fades from
 * transparent to white as the content scrolls.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.dialog.CallPhoneDialog;
import com.ccys.qyuilib.image.ImageLoad;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.GsonUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.xl.ratingbar.MyRatingBar;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.life.ShopDetailsActivity;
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
import com.obnoria.fantuanuser.view.RectfImage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Click handling is centralised in onClick. Every clickable view registered in addListener routes
 * there and is dispatched by view id.
 */
public class UnLineOrderDetailsActivity extends QyBaseActivity implements View.OnClickListener {
    private ImageView im_back;
    private RelativeLayout re_title_bar;
    private RadioGroup rg_pay_type;
    private TextView tv_price;
    private TextView tv_submit;
    /**
     * This value is sent to the server with the pay request and also picks which payment SDK runs.
     * Only "alipay" and "wechat" are handled, and "alipay" is the default to match the radio
     * button checked in initView.
     */
    private String payWay = "alipay";
    /**
     * Order id from the launching intent. It is reused for the detail, pay and delete requests and
     * is passed to the review screens.
     */
    private String id;
    private TextView tv_buchanyu;
    private TextView tv_navigation;
    private NestedScrollView nest_scroll;
    private TextView tv_title;
    private ImageView call_phone;
    private LinearLayout ll_shop;

    private TextView tv_user_account;
    private TextView tv_pay_type;
    private TextView tv_pay;
    private TextView tv_pay_time;
    private RelativeLayout re_submit;
    private TextView tv_total_moeny;
    private TextView tv_shifu;
    private TextView tv_create_time;
    private MyRatingBar rating_bar;
    private TextView tv_zhekou;

    private TextView tv_order_num;
    private TextView tv_time;
    private RectfImage shop_logo;
    private LinearLayout ll_comment;
    private TextView tv_shop_name;
    private TextView tv_del;
    private LinearLayout ll_user_info;
    private LinearLayout ll_pay;
    private TextView tv_status;
    /**
     * Set only by setViewData. The call, shop and navigation click cases read it, so they depend
     * on the details having loaded first.
     */
    private OrderDetailsEntity.DataBean.ShopInfoBean shopInfo;

    private NetWorkManager mNetWorkManager;
    /**
     * Cached order bean for the review case in onClick, which needs its order number and shop id.
     */
    private OrderDetailsEntity.DataBean orderInfo;
    private LinearLayout ll_peisong;
    private TextView tv_link_man;
    private TextView tv_link_phone;
    private TextView tv_link_address;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_un_line_order_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);
        setOffsetView(re_title_bar);
        im_back = findViewById(R.id.im_back);
        rg_pay_type = findViewById(R.id.rg_pay_type);
        tv_price = findViewById(R.id.tv_price);
        tv_navigation = findViewById(R.id.tv_navigation);
        nest_scroll = findViewById(R.id.nest_scroll);
        tv_title = findViewById(R.id.tv_title);
        call_phone = findViewById(R.id.call_phone);
        ll_shop = findViewById(R.id.ll_shop);
        tv_user_account = findViewById(R.id.tv_user_account);
        tv_pay_type = findViewById(R.id.tv_pay_type);
        tv_submit = findViewById(R.id.tv_submit);
        tv_pay_time = findViewById(R.id.tv_pay_time);
        re_submit = findViewById(R.id.re_submit);
        tv_total_moeny = findViewById(R.id.tv_total_moeny);
        tv_shifu = findViewById(R.id.tv_shifu);
        tv_create_time = findViewById(R.id.tv_create_time);
        rating_bar = findViewById(R.id.rating_bar);
        tv_zhekou = findViewById(R.id.tv_zhekou);
        tv_order_num = findViewById(R.id.tv_order_num);
        tv_time = findViewById(R.id.tv_time);
        tv_buchanyu = findViewById(R.id.tv_buchanyu);
        shop_logo = findViewById(R.id.shop_logo);
        ll_comment = findViewById(R.id.ll_comment);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_del = findViewById(R.id.tv_del);
        tv_pay = findViewById(R.id.tv_pay);
        ll_user_info = findViewById(R.id.ll_user_info);
        ll_pay = findViewById(R.id.ll_pay);
        tv_status = findViewById(R.id.tv_status);
        id = getIntent().getStringExtra("id");
        mNetWorkManager = NetWorkManager.getInstance(this);

        // Checking the Alipay button keeps the UI in step with the initial payWay. payWay only
        // changes through the check-change listener, so the two must start equal.
        rg_pay_type.check(R.id.rb_alipay);

        ll_peisong = findViewById(R.id.ll_peisong);
        tv_link_man = findViewById(R.id.tv_link_man);
        tv_link_phone = findViewById(R.id.tv_link_phone);
        tv_link_address = findViewById(R.id.tv_link_address);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getOrderDetails();
    }

    /**
     * Fetches the order on the io scheduler and handles the result on the main thread. The same
     * method serves the first load, onRetry, a successful payment, and a review screen that
     * returns with the expected codes, so each of these redraws the page from fresh data.
     */
    private void getOrderDetails() {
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
                        // Only a status of 200 counts as success. Any other status shows the error
                        // state with the server's message, and the views keep whatever they held
                        // before.
                        if (entity.getStatus() == 200) {
                            showContent();
                            setViewData(entity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures use the network-error state rather than showError, so
                        // the base screen can offer its retry, which calls onRetry.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills every view from the bean and stores it and its shop for the click handlers. The
     * state-specific sections are switched at the end.
     */
    private void setViewData(OrderDetailsEntity.DataBean orderInfo) {
        shopInfo = orderInfo.getShopInfo();
        this.orderInfo = orderInfo;
        // The logo field is appended to Api.HOST, so it is expected to be a path relative to that
        // host.
        ImageLoad.showImage(this, shop_logo, Api.HOST + orderInfo.getShopInfo().getLogo());
        tv_shop_name.setText(orderInfo.getShopInfo().getName());
        // The shop's star value is halved before it reaches the bar. For example, a value of 9 is
        // shown as 4.5 stars.
        rating_bar.setStar(orderInfo.getShopInfo().getStar() / 2.0F);
        tv_time.setText(orderInfo.getShopInfo().getBusinessTime());
        tv_navigation.setText(orderInfo.getShopInfo().getAddress());
        tv_order_num.setText("订单编号：" + orderInfo.getOrderNo());
        // Money values are parsed with Float.valueOf and printed with two decimals. For example,
        // "12.5" is shown as "12.50" after the label.
        tv_total_moeny.setText("消费总额：￥" + String.format("%.2f", Float.valueOf(orderInfo.getTotalMoney())));
        tv_buchanyu.setText("不参与优惠金额：￥" + String.format("%.2f", Float.valueOf(orderInfo.getNoDiscountMoney())));
        tv_zhekou.setText("优惠折扣：" + orderInfo.getDiscount());
        tv_shifu.setText("实付金额：¥" + String.format("%.2f", Float.valueOf(orderInfo.getPayMoney())));
        tv_create_time.setText("下单时间：" + orderInfo.getCreateTime());
        // The pay bar's price repeats the paid amount without a label, so the user sees what
        // tv_submit will charge.
        tv_price.setText(String.format("%.2f", Float.valueOf(orderInfo.getPayMoney())));

        // The contact phone alone decides whether the delivery block is shown. When it is empty,
        // the contact name and address are hidden as well, even if they are present.
        if (TextUtils.isEmpty(orderInfo.getLinkPhone())) {
            ll_peisong.setVisibility(View.GONE);
        } else {
            ll_peisong.setVisibility(View.VISIBLE);
            tv_link_man.setText("联系人：" + orderInfo.getLinkMan());
            tv_link_phone.setText("联系电话：" + orderInfo.getLinkPhone());
            tv_link_address.setText("详细地址：" + orderInfo.getReceiveAddress());
        }

        // Only states 0 and 2 change the layout. Any other state leaves the sections as the layout
        // or an earlier load left them, and tv_status is not updated.
        int state = orderInfo.getState();
        if (state == 0) {
            tv_status.setText("待付款");
            ll_pay.setVisibility(View.VISIBLE);
            ll_user_info.setVisibility(View.GONE);
            ll_comment.setVisibility(View.GONE);
            re_submit.setVisibility(View.VISIBLE);

        } else if (state == 2) {
            tv_status.setText("已完成");
            ll_pay.setVisibility(View.GONE);
            ll_user_info.setVisibility(View.VISIBLE);
            ll_comment.setVisibility(View.VISIBLE);
            re_submit.setVisibility(View.GONE);

            tv_user_account.setText("用户账号：" + orderInfo.getAccount());
            // Any non-empty payment way other than "wechat" is labelled as Alipay. An empty one
            // leaves just the label.
            if (!TextUtils.isEmpty(orderInfo.getPayWay())) {
                if (orderInfo.getPayWay().equals("wechat")) {
                    tv_pay_type.setText("支付方式：微信支付");
                } else {
                    tv_pay_type.setText("支付方式：支付宝");
                }
            } else {
                tv_pay_type.setText("支付方式：");

            }
            tv_pay_time.setText("支付时间：" + orderInfo.getUserTime());
            // The button text chosen here is also how onClick decides which review screen to open,
            // so both must use the same strings.
            if (orderInfo.getIsComment() == 1) {
                tv_pay.setText("查看评价");
            } else {
                tv_pay.setText("评价");
            }

        }

    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_shop.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_navigation.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        // Keeps payWay in sync with the selected radio button. Unknown ids leave it unchanged.
        rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_alipay:
                        payWay = "alipay";
                        break;
                    case R.id.rb_wechat:
                        payWay = "wechat";
                        break;
                }
            }
        });
        nest_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 50 px of scroll the bar is pinned fully opaque with black text and icon.
                // This avoids recomputing colours for every later scroll event.
                if (scrollY > 50) {
                    AppDrawableUtil.setImageViewColor(im_back, Color.rgb(0, 0, 0));
                    re_title_bar.setBackgroundColor(Color.argb(0xff, 0xff, 0xff, 0xff));
                    tv_title.setTextColor(Color.argb(0xff, 0, 0, 0));
                } else {
                    // scale runs from 0 to 1 as scrollY goes from 0 to 50. For example, scrollY 25
                    // gives scale 0.5, so alpha and grey are about 127 each. Beyond 50 the branch
                    // above pins the fully opaque white bar with black text and icon.
                    float scale = Math.abs(scrollY) * 1.0f / 50;
                    // Title text fades in from transparent white to opaque black as scale grows. At
                    // scale 0 it is invisible, and at scale 1 it is black.
                    tv_title.setTextColor(Color.argb((int) (0xff * scale),
                            (int) (0xff * (1 - scale)),
                            (int) (0xff * (1 - scale)),
                            (int) (0xff * (1 - scale))
                    ));
                    // The back icon goes from white at the top of the page to black at scale 1. This
                    // keeps it visible on both the transparent and the white bar.
                    AppDrawableUtil.setImageViewColor(im_back, Color.rgb(
                            (int) (0xff * (1 - scale)),
                            (int) (0xff * (1 - scale)),
                            (int) (0xff * (1 - scale))));
                    // The bar background stays white, and only its alpha follows scale. At the top
                    // of the page it is fully transparent, and at 50 px it is opaque.
                    re_title_bar.setBackgroundColor(Color.argb((int) (0xff * scale), 0xff, 0xff, 0xff));
                }
            }
        });
    }

    /**
     * Dispatches by view id. The shop-related cases use shopInfo and the review case uses
     * orderInfo, both filled by setViewData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_phone:
                // The shop's account field is used as the phone number. With none set, the user
                // gets a toast and no dialog opens.
                if (TextUtils.isEmpty(shopInfo.getAccount())) {
                    ToastUtils.showToast("未获取到该商铺的联系方式", 1);
                    return;
                }
                CallPhoneDialog.showIos(this,
                        getSupportFragmentManager(),
                        "系统提示",
                        "是否拨打",
                        shopInfo.getAccount());
                break;
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.ll_shop:
                Bundle bundle = new Bundle();
                // The shop details screen receives the shop's id under the "id" key.
                bundle.putString("id", shopInfo.getId());
                mystartActivity(ShopDetailsActivity.class, bundle);
                break;
            case R.id.tv_del:
                // Deletion only starts after the user confirms in the warning dialog.
                WarningDialog.Show(this, "系统提示", "是否删除该订单?", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        delOrder();
                    }
                });

                break;
            case R.id.tv_navigation:
                // Navigation needs both coordinates as strings. If either is empty, the user is
                // told the shop has no location.
                if (TextUtils.isEmpty(shopInfo.getLat()) || TextUtils.isEmpty(shopInfo.getLon())) {
                    ToastUtils.showToast("商铺未设置定位信息", 1);
                    return;
                } else {
                    try {
                        // Validate that both coordinates are numeric before navigating
                        Double.parseDouble(shopInfo.getLat());
                        Double.parseDouble(shopInfo.getLon());

                        // The Bundle variable declared in the ll_shop case is reused here because
                        // all cases share one switch scope. The coordinates are passed on as the
                        // original strings.
                        bundle = new Bundle();
                        bundle.putString("lon", shopInfo.getLon());
                        bundle.putString("lat", shopInfo.getLat());
                        bundle.putString("address", shopInfo.getAddress());
                        mystartActivity(NavigationActivity.class, bundle);
                    } catch (Exception e) {
                        ToastUtils.showToast("商铺位置信息错误", 1);
                        return;
                    }
                }

                break;
            case R.id.tv_pay:
                // The action comes from the button's current label set in setViewData, not from
                // the order bean. Any other text does nothing.
                String payText = tv_pay.getText().toString().trim();
                Bundle orderBundle = null;
                if (payText.equals("查看评价")) {
                    orderBundle = new Bundle();
                    orderBundle.putString("orderId", id);
                    mystartActivity(ShowCommentActivity.class, orderBundle);
                } else if (payText.equals("评价")) {
                    orderBundle = new Bundle();
                    orderBundle.putString("orderId", id);
                    // The review screen gets the order id, number and shop id plus a type of
                    // "unLine" alongside them.
                    orderBundle.putString("orderNo", orderInfo.getOrderNo());
                    orderBundle.putString("shopId", orderInfo.getShopId());
                    orderBundle.putString("type", "unLine");

                    // The page reloads only when both the request code and the result code are
                    // 132. Any other return leaves the details as they are.
                    mystartActivityForResult(CommentActivity.class, orderBundle, 132, new ResultActivityCallBackListener() {
                        @Override
                        public void callBack(int reqCode, int resultCode, Intent data) {
                            if (reqCode == 132 && resultCode == 132) {
                                getOrderDetails();
                            }
                        }
                    });

                }

                break;
            case R.id.tv_submit:
                orderPay();
                break;
        }
    }

    @Override
    public void onRetry() {
        getOrderDetails();

    }

    /**
     * 待付款订单支付
     */
    private void orderPay() {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderAddBySingle(id, payWay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    // Holds the successful response between onNext and the submit callback, which
                    // reads its data to start payment. It stays null if the request failed.
                    private SubmitEntity orderEntity;

                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if (success) {
                                    // For Alipay the response data is cast straight to a String
                                    // and handed to the SDK as the order string.
                                    if (payWay.equals("alipay")) {
                                        String data = (String) orderEntity.getData();
                                        Alipay.getInstance(UnLineOrderDetailsActivity.this).doPay(data, new Alipay.AlipayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                getOrderDetails();
                                                // After a paid order, the page reloads and two
                                                // refresh events are posted so other screens holding
                                                // personal or order data can update.
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ONLINE_ORDER));

                                            }

                                            @Override
                                            public void onDealing() {
                                                ToastUtils.showToast("支付异常", 1);
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                ToastUtils.showToast("支付错误", 1);
                                            }

                                            @Override
                                            public void onError(String error) {
                                                ToastUtils.showToast("支付错误 错误信息 : " + error, 1);
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", 1);
                                            }
                                        });
                                    } else if (payWay.equals("wechat")) {
                                        // The WeChat data is turned back into JSON and parsed into
                                        // WechatEntity only to read the app id. The same JSON
                                        // string is then passed to doPay.
                                        String json = GsonUtil.JsonFormToBean(orderEntity.getData());
                                        WechatEntity wechatEntity = GsonUtil.BeanFormToJson(json, WechatEntity.class);
                                        WXPay.getInstance(UnLineOrderDetailsActivity.this, wechatEntity.getAppid()).doPay(json, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                getOrderDetails();
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ONLINE_ORDER));

                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                // Error codes 1, 2 and 3 get specific messages:
                                                // WeChat missing or too old, bad parameters, and
                                                // payment failed. Any other code gets a generic
                                                // error toast.
                                                if (error_code == 1) {
                                                    ToastUtils.showToast("未安装微信或微信版本过低", 1);
                                                } else if (error_code == 2) {
                                                    ToastUtils.showToast("支付参数错误", 1);
                                                } else if (error_code == 3) {
                                                    ToastUtils.showToast("支付失败", 1);
                                                } else {
                                                    ToastUtils.showToast("支付错误", 1);
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", 1);
                                            }
                                        });
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            // The response is stored before closeSubmit(true) because the submit
                            // callback registered in onSubscribe reads orderEntity when success is
                            // true.
                            orderEntity = entity;
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(entity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures close the submit state as unsuccessful, so no payment
                        // is attempted.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Deletes the order by id. On success it posts the refresh events and leaves the page, since
     * the order no longer exists.
     */
    private void delOrder() {
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean success) {
                                if (success) {
                                    // The order-list refresh and the back navigation happen in the
                                    // submit callback, after the personal refresh already posted
                                    // in onNext.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_ONLINE_ORDER));
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity entity) {
                        if (entity.getStatus() == 200) {
                            // This refresh is posted as soon as the server confirms, before the
                            // submit state is closed.
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                            closeSubmit(true);
                        } else {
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

}
