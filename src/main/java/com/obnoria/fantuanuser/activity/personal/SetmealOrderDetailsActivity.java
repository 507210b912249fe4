/*
 * Shows one package-meal order's details and runs the actions that order allows. A single details
 * request fills every view through setViewData and stores the order and shop objects. Later taps
 * read those stored objects and the order id taken from the launching intent. The label
 * setViewData gives the pay and delete buttons decides what onClick does with them. Delete,
 * cancel, pay and confirm each show a submit dialog, then refresh this page or post EventBus
 * refresh messages for other screens.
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

import androidx.core.widget.NestedScrollView;

import com.ccys.qyuilib.activity.ShowImageActivity;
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
import com.obnoria.fantuanuser.util.DetailsUtil;
import com.obnoria.fantuanuser.util.WebViewUtil;
import com.obnoria.fantuanuser.view.LollipopFixedWebView;
import com.obnoria.fantuanuser.view.RectfImage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the WebView callback so taps on images inside the goods description reach callBack
 * below. The numeric state field picks the status text and which of the cancel, pay and delete
 * buttons are visible.
 */
public class SetmealOrderDetailsActivity extends QyBaseActivity implements View.OnClickListener, WebViewUtil.WebViewCallBackLisener {

    private RectfImage shop_logo;
    private NestedScrollView nest_scroll;
    private TextView tv_shop_name, tv_goods_name, tv_status, tv_remark, tv_shiyon_time, tv_del, tv_cancel_order, tv_pay;
    private RectfImage goods_image;
    private MyRatingBar rating_bar;
    /**
     * HTML description of the last item in the order's son list, as made by DetailsUtil; callBack
     * extracts image URLs from it, so it must be the same text loaded into web_view.
     */
    private String content;
    private TextView tv_order_num, tv_user_account, tv_total_moeny, tv_fanxian, tv_create_time, tv_link_man, tv_link_phone, tv_link_address, tv_canhe_fei, tv_peisong_fei;
    private LinearLayout ll_peisong;
    private LollipopFixedWebView web_view;
    private TextView tv_tip_s;
    private TextView tv_navigation;
    private LinearLayout ll_shop;
    private LinearLayout ll_goods;
    private LinearLayout ll_goods_info;
    private TextView tv_time;
    private ImageView im_back;
    private ImageView im_call_phone;
    private TextView tv_price;
    /**
     * Set only by setViewData, so the call, navigation and shop taps need a finished details load;
     * before that this is null.
     */
    private OrderDetailsEntity.DataBean.ShopInfoBean shopInfo;
    private RelativeLayout re_title_bar;
    /**
     * The whole order from the last successful load; comment, pay-dialog and goods taps read ids
     * and the son list from it.
     */
    private OrderDetailsEntity.DataBean orderInfo;
    private TextView tv_title;
    /**
     * Copied from the response on each load but not read anywhere in this class.
     */
    private int isDelivery;
    private TextView tv_goods_num;
    private View line_view;
    private TextView tv10;
    private TextView tv11;
    private TextView tv12;
    private TextView tv13;

    @Override
    protected int getContentLayoutId() {
        // Layout the base activity inflates; every findViewById in initView expects its ids to
        // exist there.
        return R.layout.activity_setmeal_order_details;
    }

    /**
     * Set in initView; every request method builds its PersonalInterface service from this
     * instance's retrofit, so initView must run before initData or onRetry.
     */
    private NetWorkManager mNetWorkManager;
    /**
     * Order id from the launching intent's "id" extra; used for the details, delete, cancel, pay,
     * confirm and comment-view requests and in the QR payload.
     */
    private String id;

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarTranslucent(re_title_bar, true);

        id = getIntent().getStringExtra("id");
        tv_price = findViewById(R.id.tv_price);
        tv_time = findViewById(R.id.tv_time);
        tv_navigation = findViewById(R.id.tv_navigation);
        tv_title = findViewById(R.id.tv_title);
        line_view = findViewById(R.id.line_view);
        ll_goods = findViewById(R.id.ll_goods);
        shop_logo = findViewById(R.id.shop_logo);
        tv_goods_num = findViewById(R.id.tv_goods_num);
        ll_shop = findViewById(R.id.ll_shop);
        im_back = findViewById(R.id.im_back);
        im_call_phone = findViewById(R.id.im_call_phone);
        nest_scroll = findViewById(R.id.nest_scroll);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        web_view = findViewById(R.id.web_view);
        tv_goods_name = findViewById(R.id.tv_goods_name);
        tv_status = findViewById(R.id.tv_status);
        rating_bar = findViewById(R.id.rating_bar);
        tv_remark = findViewById(R.id.tv_remark);
        tv_shiyon_time = findViewById(R.id.tv_shiyon_time);
        tv_del = findViewById(R.id.tv_del);
        tv_cancel_order = findViewById(R.id.tv_cancel_order);
        tv_pay = findViewById(R.id.tv_pay);
        goods_image = findViewById(R.id.goods_image);

        // Registers this activity as the WebView's callback before any HTML is loaded, so image
        // taps in later content reach callBack.
        WebViewUtil.initView(web_view, this);
        tv_tip_s = findViewById(R.id.tv_tip_s);

        // Shared manager; its retrofit field is used directly by the request methods below.
        mNetWorkManager = NetWorkManager.getInstance(this);

        tv_order_num = findViewById(R.id.tv_order_num);
        tv_user_account = findViewById(R.id.tv_user_account);
        tv_total_moeny = findViewById(R.id.tv_total_moeny);
        tv_fanxian = findViewById(R.id.tv_fanxian);
        tv_create_time = findViewById(R.id.tv_create_time);
        ll_peisong = findViewById(R.id.ll_peisong);
        tv_link_man = findViewById(R.id.tv_link_man);
        tv_link_phone = findViewById(R.id.tv_link_phone);
        tv_link_address = findViewById(R.id.tv_link_address);
        tv_canhe_fei = findViewById(R.id.tv_canhe_fei);
        tv_peisong_fei = findViewById(R.id.tv_peisong_fei);

        ll_goods_info = findViewById(R.id.ll_goods_info);
        tv10 = findViewById(R.id.tv10);
        tv11 = findViewById(R.id.tv11);
        tv12 = findViewById(R.id.tv12);
        tv13 = findViewById(R.id.tv13);
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        // The base class gets its own listener setup first; then one click handler serves every
        // tappable view, with onClick dispatching on the view id.
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_cancel_order.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        im_call_phone.setOnClickListener(this);
        tv_navigation.setOnClickListener(this);
        ll_shop.setOnClickListener(this);
        ll_goods.setOnClickListener(this);

        // Fades the title bar from transparent to solid white over the first 50 px of scroll,
        // turning the back icon and title from white to black.
        nest_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 50 px the bar is fixed at opaque white with a black icon and title, so fast
                // flings that skip values still end in the solid state.
                if (scrollY > 50) {
                    AppDrawableUtil.setImageViewColor(im_back, Color.rgb(0, 0, 0));
                    re_title_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    tv_title.setTextColor(Color.argb(255, 0, 0, 0));
                } else {
                    // Scale runs 0 to 1 over 0 to 50 px. At scrollY 25, scale is 0.5: title alpha
                    // and grey channels become 127, the icon turns mid grey (127,127,127) and the
                    // bar white at alpha 127.
                    float scale = (float) Math.abs(scrollY) / 50;
                    tv_title.setTextColor(Color.argb((int) (255 * scale), (int) (255 * (1 - scale)), (int) (255 * (1 - scale)), (int) (255 * (1 - scale))));
                    AppDrawableUtil.setImageViewColor(im_back, Color.rgb((int) (255 * (1 - scale)), (int) (255 * (1 - scale)), (int) (255 * (1 - scale))));
                    re_title_bar.setBackgroundColor(Color.argb((int) (255 * scale), 255, 255, 255));
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The only place the first details load starts; onRetry and successful actions call
        // getOrderDetails again.
        getOrderDetails();
    }

    //请求数据
    private void getOrderDetails() {
        // Runs the request on the IO scheduler and delivers results on the main thread, so the
        // callbacks below may touch views directly.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderDetailsEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showLoading();
                    }

                    @Override
                    public void onNext(OrderDetailsEntity orderDetailsEntity) {
                        // Status 200 in the response body means success; any other status shows
                        // the error state with the server's message, even though the HTTP call
                        // itself succeeded.
                        if (orderDetailsEntity.getStatus() == 200) {
                            showContent();
                            setViewData(orderDetailsEntity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(orderDetailsEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Transport or parsing failures land here; the error state lets the user
                        // retry, which comes back through onRetry.
                        showNetWorkError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + throwable.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills every view from one order object and stores it for later taps. Each call sets
     * visibility and text for all the state-dependent buttons, so a reload after an action fully
     * replaces the earlier button layout.
     */
    private void setViewData(OrderDetailsEntity.DataBean data) {

        // Kept in a field; state and the calls after it are read straight from the response.
        isDelivery = data.getIsDelivery();
        int state = data.getState();
        data.getDeliveryState();
        data.getCancelAudit();
        // State 0 awaits payment: cancel and pay buttons show, and the pay label becomes the
        // pay-now text that onClick maps to the payment dialog.
        if (state == 0) {
            tv_status.setText("待付款");
            tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_dsh, 0, 0, 0);
            tv_cancel_order.setVisibility(View.VISIBLE);
            tv_del.setVisibility(View.GONE);
            tv_pay.setVisibility(View.VISIBLE);
            tv_pay.setText("立即支付");
            tv_cancel_order.setText("取消订单");
        } else if (state == 1) {
            tv_status.setText("待使用");
            tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_dsh, 0, 0, 0);
            tv_cancel_order.setVisibility(View.VISIBLE);
            tv_del.setVisibility(View.GONE);
            tv_pay.setVisibility(View.VISIBLE);
            tv_pay.setText("二维码");
            tv_cancel_order.setText("取消订单");
        } else if (state == 2) {
            tv_status.setText("已完成");
            tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
            tv_cancel_order.setVisibility(View.GONE);
            tv_del.setVisibility(View.VISIBLE);
            int isCanCom = data.getIsCanCom();//是否可评论
            if (isCanCom == 1) {//可评论
                tv_pay.setVisibility(View.VISIBLE);
                int isComment = data.getIsComment();//是否已评论
                // isComment 1 gives the view-comment label, any other value the write-comment
                // label; onClick compares against these exact strings.
                if (isComment == 1) {//已评
                    tv_pay.setText("查看评价");
                } else {//未评
                    tv_pay.setText("评价");
                }
            } else {//不可评论
                tv_pay.setVisibility(View.GONE);
            }
        } else if (state == 3) {
            tv_status.setText("已取消");
            tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
            tv_cancel_order.setVisibility(View.GONE);
            tv_del.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_del.setText("删除订单");
        } else if (state == 4) {
            tv_status.setText("已过期");
            tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_ywc, 0, 0, 0);
            tv_cancel_order.setVisibility(View.GONE);
            tv_del.setVisibility(View.VISIBLE);
            tv_pay.setVisibility(View.GONE);
            tv_del.setText("删除订单");
        } else if (state == 5) {
            tv_status.setText("待拼团");
            tv_status.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_dsh, 0, 0, 0);
            tv_cancel_order.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
            tv_pay.setVisibility(View.GONE);
            tv_pay.setText("二维码");
            tv_cancel_order.setText("取消订单");
        }

        // Whether a contact phone exists decides if the delivery block shows; with no phone,
        // contact, address and both fee lines are hidden.
        if (TextUtils.isEmpty(data.getLinkPhone())) {
            ll_peisong.setVisibility(View.GONE);
            tv_canhe_fei.setVisibility(View.GONE);
            tv_peisong_fei.setVisibility(View.GONE);
        } else {
            ll_peisong.setVisibility(View.VISIBLE);
            tv_link_man.setText("联系人：" + data.getLinkMan());
            tv_link_phone.setText("联系电话：" + data.getLinkPhone());
            tv_link_address.setText("详细地址：" + data.getReceiveAddress());

            // Both fee lines stay hidden even with a phone, while their text is still formatted to
            // two decimals, so 3.5 becomes "3.50".
            tv_canhe_fei.setVisibility(View.GONE);
            tv_peisong_fei.setVisibility(View.GONE);
            tv_canhe_fei.setText("餐盒费：￥" + String.format("%.2f", data.getBoxFee()));
            tv_peisong_fei.setText("配送费：￥" + String.format("%.2f", data.getDeliveryMoney()));
        }

        // Stored only after the state and contact views are filled; a throw earlier in this method
        // leaves the previous values in place.
        shopInfo = data.getShopInfo();
        orderInfo = data;

        // The note line appears only for a non-empty remark; the empty check inside the text is
        // always false here, so it just prints the remark.
        if (TextUtils.isEmpty(data.getRemark())) {
            tv_remark.setVisibility(View.GONE);
        } else {
            tv_remark.setVisibility(View.VISIBLE);
            tv_remark.setText("留言：" + (TextUtils.isEmpty(data.getRemark()) ? "" : data.getRemark()));//留言
        }

        // getType must not be null here or below, since equals is called on it. Only the
        // activityMeal type shows the end-of-use line.
        if (data.getType().equals("activityMeal")) {
            tv_shiyon_time.setVisibility(View.VISIBLE);
            tv_tip_s.setVisibility(View.GONE);
            // Keeps the part of finalUseTime before its last space, so "A B" shows as "A". The
            // value must contain a space, because lastIndexOf returns -1 otherwise and substring
            // then throws.
            tv_shiyon_time.setText("使用结束时间：" + data.getFinalUseTime().substring(0, data.getFinalUseTime().lastIndexOf(" ")));
        } else {
            tv_shiyon_time.setVisibility(View.GONE);
            tv_tip_s.setVisibility(View.GONE);
        }

        // Only setMeal hides the goods-info block; no branch here makes it visible, so it keeps
        // its layout visibility for other types.
        if (data.getType().equals("setMeal")) {
            ll_goods_info.setVisibility(View.GONE);
        }

        // The divider follows the raw remark and finalUseTime values, so a non-empty finalUseTime
        // shows it even for types whose end-of-use line is hidden.
        if (!TextUtils.isEmpty(data.getRemark()) || !TextUtils.isEmpty(data.getFinalUseTime())) {
            line_view.setVisibility(View.VISIBLE);
        } else {
            line_view.setVisibility(View.GONE);
        }

        // Every son item writes to the same single set of views, so with several items the last
        // one is what stays on screen. An empty list leaves them untouched and content unchanged.
        for (int i = 0; i < data.getSonList().size(); i++) {
            ImageLoad.showImage(this, goods_image, Api.HOST + data.getSonList().get(i).getImg());//图片
            tv_goods_name.setText(data.getSonList().get(i).getSpuName());//标题
            tv_price.setText(String.format("%.2f", data.getSonList().get(i).getAppPrice()));//价格
            tv_goods_num.setText("X" + data.getSonList().get(i).getNum());//数量


            // Each item reloads the WebView, and content ends as the last item's HTML, matching
            // what callBack later scans.
            content = DetailsUtil.getDetails(data.getSonList().get(i).getSpuContent());
            WebViewUtil.InitData(web_view, content);
        }

        // Image paths from the response are relative and get Api.HOST prepended.
        ImageLoad.showImage(this, shop_logo, Api.HOST + data.getShopInfo().getLogo());//图片
        tv_shop_name.setText(data.getShopInfo().getName());
        // The shop star value is halved for the rating bar, so 9 shows as 4.5 stars.
        rating_bar.setStar(data.getShopInfo().getStar() / 2.0F);
        tv_time.setText(data.getShopInfo().getBusinessTime());
        tv_navigation.setText(data.getShopInfo().getAddress());

        // The order number, account and total lines are always shown; the total uses two decimals,
        // so 20 shows as "20.00".
        tv_order_num.setText("订单编号：" + data.getOrderNo());
        tv_user_account.setText("用户账号：" + data.getAccount());
        tv_total_moeny.setText("订单总额：¥" + String.format("%.2f", data.getPayMoney()));


        // setMeal and twoGroup orders hide the cashback line; every other type shows it.
        if (data.getType().equals("setMeal") || data.getType().equals("twoGroup")) {//套餐不返现
            tv_fanxian.setVisibility(View.GONE);
        } else {
            tv_fanxian.setVisibility(View.VISIBLE);
        }

        // The cashback text is set even when hidden, so a later visibility change needs no reload.
        tv_fanxian.setText("返现金额: ￥" + String.format("%.2f", data.getUserAddBalance()));
        tv_create_time.setText("下单时间：" + data.getCreateTime());

        // The redemption time line shows only when userTime is non-empty.
        if (TextUtils.isEmpty(data.getUserTime())) {
            tv10.setVisibility(View.GONE);
        } else {
            tv10.setVisibility(View.VISIBLE);
            tv10.setText("核销时间：" + data.getUserTime());
        }
        // These three lines are always hidden for this order kind, whatever the response holds.
        tv11.setVisibility(View.GONE);
        tv12.setVisibility(View.GONE);
        tv13.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // The call, navigation and shop branches read shopInfo, and the goods branch reads
        // orderInfo, so each needs a completed load.
        switch (v.getId()) {
            case R.id.im_back://返回
                onBackPressed();
                break;
            case R.id.tv_pay://支付
                // The pay button does several jobs; its current label, set in setViewData, selects
                // the action, so these strings must match exactly.
                String text = tv_pay.getText().toString().trim();
                if (text.equals("评价")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderInfo.getId());//订单id
                    bundle.putString("orderNo", orderInfo.getOrderNo());//订单编号
                    bundle.putString("shopId", orderInfo.getShopId());//shopId
                    bundle.putString("type", orderInfo.getType());//type
                    // Opens the comment screen with request code 132 and reloads details only when
                    // it returns 132 as both request and result code, which turns the button into
                    // the view-comment label.
                    mystartActivityForResult(CommentActivity.class, bundle, 132, new ResultActivityCallBackListener() {
                        @Override
                        public void callBack(int requestCode, int resultCode, Intent data) {
                            if (requestCode == 132 && resultCode == 132) {
                                getOrderDetails();
                            }
                        }
                    });
                } else if (text.equals("立即支付")) {
                    // The dialog returns the chosen method's label, which maps to the server's
                    // payWay key before the pay request starts.
                    PayDialog.Show(this, new PayDialog.OnEventListener() {
                        @Override
                        public void OnEvent(String value) {
                            // Stays null for any label other than the two handled ones, and
                            // orderPay is still called with it.
                            String payWay = null;
                            if (value.equals("微信支付")) {
                                payWay = "wechat";
                            } else if (value.equals("支付宝")) {
                                payWay = "alipay";
                            }
                            orderPay(id, payWay);
                        }
                    });

                } else if (text.equals("二维码")) {
                    // The QR payload is the literal prefix plus the order id, so id "12" encodes
                    // "fantuan-12".
                    QRCodeDialog.Show(SetmealOrderDetailsActivity.this, "fantuan-" + id);
                } else if (text.equals("查看评价")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", id);
                    mystartActivity(ShowCommentActivity.class, bundle);
                } else if (text.equals("确认收货")) {
                    sureReceive(id);
                }
                break;
            case R.id.im_call_phone://电话
                // The phone number is the shop's account field; if empty, a toast shows and no
                // dialog opens.
                if (TextUtils.isEmpty(shopInfo.getAccount())) {
                    ToastUtils.showToast("未获取到商铺的联系方式", 1);
                    return;
                }
                CallPhoneDialog.showIos(SetmealOrderDetailsActivity.this,
                        getSupportFragmentManager(),
                        "系统提示",
                        "是否拨打",
                        shopInfo.getAccount());
                break;
            case R.id.tv_del:
                String delText = tv_del.getText().toString().trim();
                // Delete needs a confirmation dialog and runs only when the label is the
                // delete-order text set for states 3 and 4.
                if (delText.equals("删除订单")) {
                    WarningDialog.Show(this, "系统提示", "是否删除该订单？", new WarningDialog.OnEventListener() {
                        @Override
                        public void onEvent() {
                            delOrder(id);
                        }
                    });
                }
                break;
            case R.id.tv_cancel_order://取消订单
                // Cancel starts at once with no confirmation dialog.
                cancelOrder(id);
                break;
            case R.id.tv_navigation://导航
                // Both coordinates must be non-empty before the map screen opens.
                if (TextUtils.isEmpty(shopInfo.getLat()) || TextUtils.isEmpty(shopInfo.getLon())) {
                    ToastUtils.showToast("商铺未设置定位信息", 1);
                    return;
                }
                // The parse results are dropped; parseDouble only checks that both strings are
                // numbers, and a bad value lands in the catch and shows the error toast instead of
                // opening navigation.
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
                    ToastUtils.showToast("商铺位置信息错误", 1);
                }
                break;
            // Opens the shop page by the stored shop id.
            case R.id.ll_shop:
                Bundle shopBundle = new Bundle();
                shopBundle.putString("id", shopInfo.getId());
                mystartActivity(ShopDetailsActivity.class, shopBundle);
                break;
            case R.id.ll_goods:
                Bundle goodsBundle = new Bundle();
                // Always opens the first son item, while the views show the last one; an empty son
                // list makes get(0) throw.
                goodsBundle.putString("id", orderInfo.getSonList().get(0).getSpuId());
                mystartActivity(IndexGoodsDetailsActivity.class, goodsBundle);
                break;
        }
    }

    @Override
    public void callBack(String imgurl) {
        // Pulls every image URL from the same HTML that was loaded, so the gallery lists them in
        // page order.
        List<String> imageUrlsFromHtml = Arrays.asList(WebViewUtil.getImageUrlsFromHtml(content));
        // Stays 0 when the tapped URL is not found, so the gallery then opens at the first image.
        int index = 0;
        for (int i = 0; i < imageUrlsFromHtml.size(); i++) {
            if (imageUrlsFromHtml.get(i).equals(imgurl)) {
                index = i;
                break;
            }
        }
        // Hands the whole list plus the tapped index, so the user can swipe to the other images.
        ShowImageActivity.Show(SetmealOrderDetailsActivity.this, imageUrlsFromHtml, index);
    }

    @Override
    public void onRetry() {
        getOrderDetails();
    }

    /**
     * 删除订单
     */
    private void delOrder(String id) {
        // Deletes the order. On success it posts refresh messages for two order lists and the
        // personal page and then leaves, since the order no longer exists.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .delOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The submit dialog is shown with a listener that runs the follow-up;
                        // onNext and onError close it with a success or failure flag.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // Leaving comes after the posts, so the other screens already
                                    // have their refresh requests when this one closes.
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                    EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                    onBackPressed();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity submitEntity) {
                        // Only status 200 counts as success; otherwise the dialog closes as failed
                        // and the server's message is shown.
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(String id) {
        // Cancels the order without leaving the page: on success it reloads details, so the
        // buttons change to the cancelled state, and tells three order lists and the personal page
        // to refresh.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .cancelOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // The reload starts before the posts; both run inside the
                                    // success branch only.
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
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //去支付
    private void orderPay(String orderId, String payWay) {
        // Asks the server for a payment payload for this order and the chosen method, then hands
        // it to the Alipay or WeChat SDK wrapper; only the SDK's success callback reloads details
        // and posts refresh messages.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .orderAddBySingle(orderId, payWay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {

                    // Filled in onNext and read by the submit listener from onSubscribe; it stays
                    // null if the response status is not 200.
                    private SubmitEntity orderEntity;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                if (isSuccess) {
                                    // The branch follows payWay, so a null payWay from the dialog
                                    // would throw here when the listener runs.
                                    if (payWay.equals("alipay")) {//支付宝

                                        // For Alipay the response data is cast to a String order
                                        // payload and passed unchanged to doPay.
                                        String data = (String) orderEntity.getData();
                                        Alipay.getInstance(SetmealOrderDetailsActivity.this).doPay(data, new Alipay.AlipayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                getOrderDetails();
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));

                                            }

                                            @Override
                                            public void onDealing() {
                                                // The dealing callback shows a payment-exception
                                                // toast and does not reload, so the page keeps its
                                                // earlier state.
                                                ToastUtils.showToast("支付异常", 1);
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                ToastUtils.showToast("支付错误", 1);
                                            }

                                            @Override
                                            public void onError(String error_msg) {
                                                ToastUtils.showToast("支付错误 错误信息 : " + error_msg, 1);
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", 1);
                                            }
                                        });
                                    } else if (payWay.equals("wechat")) {//微信

                                        // For WeChat the data object goes through GsonUtil to a
                                        // JSON string, and that string is parsed into WechatEntity
                                        // only to read the app id for the WXPay instance.
                                        String payJson = GsonUtil.JsonFormToBean(orderEntity.getData());
                                        WechatEntity wechatEntity = GsonUtil.BeanFormToJson(payJson, WechatEntity.class);

                                        // The same JSON string, not the parsed entity, is what
                                        // doPay receives.
                                        WXPay.getInstance(SetmealOrderDetailsActivity.this, wechatEntity.getAppid()).doPay(payJson, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                getOrderDetails();
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                // Codes 1, 2 and 3 get specific toasts (WeChat
                                                // missing or too old, bad parameters, payment
                                                // failed); any other code gets the generic error
                                                // toast.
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
                    public void onNext(SubmitEntity orderEntity) {
                        if (orderEntity.getStatus() == 200) {
                            // Stored before closing the dialog so the success listener finds the
                            // payload when it runs.
                            this.orderEntity = orderEntity;
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(orderEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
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
        // Confirms receipt of the order; on success it posts refresh messages for three order
        // lists and the personal page but does not reload this page.
        mNetWorkManager.retrofit.create(PersonalInterface.class)
                .sureReceive(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isSuccess) {
                                // No getOrderDetails call here, so this page's buttons stay as
                                // they were until it is reopened or retried.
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
                    public void onNext(SubmitEntity submitEntity) {
                        if (submitEntity.getStatus() == 200) {
                            closeSubmit(true);
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(submitEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
