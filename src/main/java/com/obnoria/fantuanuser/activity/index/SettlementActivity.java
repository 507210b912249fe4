/*
 * Shows an order settlement screen for either shopping-cart items or one item bought directly. It
 * loads the priced lines from the server, lets the user choose delivery, address and payment
 * channel, then submits the order and passes the returned payload to Alipay or WeChat Pay. The
 * "type" extra picks the path everywhere: "购物车" loads through getShopCarSettlement and submits
 * through submitShopCar, and any other value uses getPaySettlement and submitConfirm. Both loaders
 * feed setViewData, which fills shared fields (totalMoney, boxFee, deliveryMoney, isDelivery,
 * spuSpecs, addressId) that the delivery toggle, the row binder and both submit methods read
 * later. EventBus registration in initView is paired with unregistration in onDestroy.
 */
package com.obnoria.fantuanuser.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.adapter.QyRecyclerViewHolder;
import com.ccys.qyuilib.adapter.QyRecyclerviewAdapter;
import com.ccys.qyuilib.base.QyBaseActivity;
import com.ccys.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.ccys.qyuilib.interfaces.ResultActivityCallBackListener;
import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;
import com.ccys.qyuilib.util.GsonUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.ccys.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.Contents;
import com.obnoria.fantuanuser.NetWorkManager;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.activity.personal.AddressListActivity;
import com.obnoria.fantuanuser.activity.personal.OrderListActivity;
import com.obnoria.fantuanuser.entity.AddressListEntity;
import com.obnoria.fantuanuser.entity.EventBusMsg;
import com.obnoria.fantuanuser.entity.SettlementEntity;
import com.obnoria.fantuanuser.entity.SubmitEntity;
import com.obnoria.fantuanuser.entity.WechatEntity;
import com.obnoria.fantuanuser.network.HomeInterface;
import com.obnoria.fantuanuser.payment.alipay.Alipay;
import com.obnoria.fantuanuser.payment.weixin.WXPay;
import com.obnoria.fantuanuser.util.SpecificationUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Desc 订单结算页面
 */

public class SettlementActivity extends QyBaseActivity implements View.OnClickListener {

    private ImageView im_back;
    private RelativeLayout re_title_bar;
    private NetWorkManager mNetWorkManager;
    /**
     * Cart item ids from the intent, passed unchanged to orderPayInfo when loading and to
     * savShopCarOrder when submitting; only the cart flow reads them.
     */
    private String carIds;
    private RelativeLayout re_address, re_address_content;
    private TextView tv_total_price, tv_address, tv_bay, tv_phone, tv_deliveryMoney;
    private CheckedTextView ct_status;
    private QyRecyclerviewAdapter<SettlementEntity.DataBean.SpuListBean> adapter;
    private QyRecyclerView recycler;
    private TextView tv_title, tv_user_name;
    /**
     * Shop id from the intent, read only by submitShopCar.
     */
    private String shopId;
    /**
     * Flow selector: the exact string "购物车" routes initData, OnEvent, onRetry and submit to the
     * cart methods; every other value routes them to the single-item methods.
     */
    private String type;
    /**
     * num, speJson, spuId and spuTypeId describe the single item; the same values are sent to
     * paySettlement and payConfirmOrder, so the confirmed order matches the priced one.
     */
    private String num;
    private String speJson, spuId, spuTypeId;
    /**
     * Goods kind from the intent: "singleGroup" sets isSingleGroup to "1" and selects rightPrice
     * in the row binder, "secKill" changes the order-list position after single-item payment, and
     * submitConfirm sends it as "type".
     */
    private String goodsType;
    private RadioGroup rg_pay_type;
    private LinearLayout ll_address, ll_address_content;
    /**
     * 1 means delivery, 0 means no delivery. setViewData seeds it from the server and the
     * ct_status toggle flips it. It decides whether an address is required and sent, and which
     * order-list position the cart payment callbacks open.
     */
    private int isDelivery = 0;
    /**
     * Either "alipay" or "wechat", kept in step with rg_pay_type by the change listener; the
     * initial value matches the rb_alipay button checked in initView.
     */
    private String payWay = "alipay";
    /**
     * Id of the address currently shown. An empty or null value means none is chosen; with
     * delivery on, both submit methods then refuse to send. It is set by setViewData and the
     * address picker, and cleared by a matching DELETE_ADDRESS event.
     */
    private String addressId;
    private EditText et_liuyan;
    /**
     * Spec returned with the last settlement response, kept as a field because the row binder
     * reads it each time a row is bound.
     */
    private SettlementEntity.DataBean.SpuSpecsBean spuSpecs = null;
    /**
     * Goods fee from the server, shown alone as the total whenever delivery is off.
     */
    private float totalMoney;
    /**
     * deliveryMoney and boxFee start at 0 and are assigned only when the response offers delivery.
     * A later response without delivery leaves the earlier values in place, and the delivery
     * toggle adds them to totalMoney.
     */
    private float deliveryMoney;
    private float boxFree;
    private float boxFee;
    /**
     * Box-fee label and its row; only the delivery toggle shows them, and only when boxFee is
     * above 0.
     */
    private TextView tvBoxFree;
    private RelativeLayout reBoxFree;

    @Override
    protected void initView(Bundle savedInstanceState) {
        re_title_bar = findViewById(R.id.re_title_bar);
        setStateBarStyle(R.color.colorAppTheme, true);
        setOffsetView(re_title_bar);
        im_back = findViewById(R.id.im_back);
        tv_title = findViewById(R.id.tv_title);
        ct_status = findViewById(R.id.ct_status);
        ll_address = findViewById(R.id.ll_address);
        tv_user_name = findViewById(R.id.tv_user_name);
        re_address = findViewById(R.id.re_address);
        tvBoxFree = findViewById(R.id.tvBoxFree);

        ll_address_content = findViewById(R.id.ll_address_content);
        re_address_content = findViewById(R.id.re_address_content);
        et_liuyan = findViewById(R.id.et_liuyan);
        reBoxFree = findViewById(R.id.reBoxFree);

        tv_total_price = findViewById(R.id.tv_total_price);
        tv_address = findViewById(R.id.tv_address);
        recycler = findViewById(R.id.recycler);
        rg_pay_type = findViewById(R.id.rg_pay_type);
        tv_phone = findViewById(R.id.tv_phone);
        tv_deliveryMoney = findViewById(R.id.tv_deliveryMoney);

        // Every extra is read as a String. The cart flow needs carIds and shopId, and the
        // single-item flow needs num, spuId and goodsType, with speJson and spuTypeId optional.
        goodsType = getIntent().getStringExtra("goodsType");
        carIds = getIntent().getStringExtra("carIds");
        shopId = getIntent().getStringExtra("shopId");
        type = getIntent().getStringExtra("type");
        num = getIntent().getStringExtra("num");
        speJson = getIntent().getStringExtra("speJson");
        spuId = getIntent().getStringExtra("spuId");
        spuTypeId = getIntent().getStringExtra("spuTypeId");
        tv_bay = findViewById(R.id.tv_bay);
        // The adapter starts empty; rows arrive through setData in setViewData, and the per-row
        // binder is attached later in addListener.
        adapter = new QyRecyclerviewAdapter<SettlementEntity.DataBean.SpuListBean>(this, R.layout.settlement_item_layout);
        recycler.setAdapter(adapter);
        tv_title.setText("结算订单");
        rg_pay_type.check(R.id.rb_alipay); //默认使用支付宝
        // Shared network manager; each request below creates its HomeInterface from this manager's
        // retrofit instance.
        mNetWorkManager = NetWorkManager.getInstance(this);
        // Registers OnEvent for address events. Without the matching unregister in onDestroy, the
        // bus would keep a reference to this finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (type.equals("购物车")) {
            getShopCarSettlement();
        } else {
            getPaySettlement();
        }
    }

    /**
     * Loads the cart settlement for carIds. The request runs on the io scheduler and results are
     * observed on the main thread so setViewData can touch views. Status 200 shows the content and
     * fills the page, any other status shows the error state with the server's message, and a
     * transport failure shows the error state with the generic network tip.
     */
    private void getShopCarSettlement() {
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .orderPayInfo(carIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SettlementEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Puts the page into its loading state before the response arrives; every
                        // outcome below replaces it with content or error.
                        showLoading();
                    }

                    @Override
                    public void onNext(SettlementEntity orderEntity) {
                        // Only status 200 counts as success. Other statuses still arrive through
                        // onNext, so they are handled here rather than in onError.
                        if (orderEntity.getStatus() == 200) {
                            showContent();
                            setViewData(orderEntity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(orderEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        // The failure is also logged under the "map" tag for debugging; the user
                        // sees only the generic tip.
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Subscribe
    public void OnEvent(EventBusMsg msg) {
        if (msg.getAction() == Contents.DELETE_ADDRESS) {
            String deletedId = msg.getMsg();
            // Both ids must be non-empty and equal. Deleting some other address, or deleting while
            // no address is chosen, changes nothing.
            if (!TextUtils.isEmpty(deletedId) && !TextUtils.isEmpty(addressId) && deletedId.equals(addressId)) {
                // Clearing addressId is what makes a later submit with delivery stop at the
                // "收货地址不能为空" check; the texts are blanked so no stale address is sent.
                addressId = null;
                ll_address_content.setVisibility(View.GONE);
                re_address_content.setVisibility(View.VISIBLE);
                tv_user_name.setText("");
                tv_phone.setText("");
                tv_address.setText("");
            }
        } else if (msg.getAction() == Contents.DEFAULT_ADDRESS) {
            // Reloading refreshes everything setViewData owns, including totals and the shown
            // address, rather than patching the address alone.
            if (type.equals("购物车")) {
                getShopCarSettlement();
            } else {
                getPaySettlement();
            }
        }
    }

    /**
     * Prices a single item through paySettlement using the intent values. Success, server errors
     * and transport failures are handled the same way as in getShopCarSettlement.
     */
    private void getPaySettlement() {
        HashMap<String, String> map = new HashMap<>();
        map.put("num", num);
        // Optional keys are omitted rather than sent empty; num and spuId are always put.
        if (!TextUtils.isEmpty(speJson)) {
            map.put("speJson", speJson);
        }
        if (!TextUtils.isEmpty(spuTypeId)) {
            map.put("spuTypeId", spuTypeId);
        }
        // Maps goodsType to a flag. For example, "singleGroup" sends isSingleGroup=1, while
        // "secKill" or any other value sends isSingleGroup=0.
        if (goodsType.equals("singleGroup")) {
            map.put("isSingleGroup", "1");
        } else {
            map.put("isSingleGroup", "0");
        }
        map.put("spuId", spuId);
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .paySettlement(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SettlementEntity>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(SettlementEntity orderEntity) {
                        if (orderEntity.getStatus() == 200) {
                            showContent();
                            setViewData(orderEntity.getData());
                        } else {
                            showError();
                            ToastUtils.showToast(orderEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError();
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                        Log.v("map", "异常=" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies the response into the shared fields and fills the page. The displayed total is
     * goodsFee + boxFee + deliveryMoney when the server offers delivery, else goodsFee alone. For
     * example, goodsFee 20.00, boxFee 1.50 and deliveryMoney 5.00 show 26.50 with isSpuDelivery 1,
     * and 20.00 with 0.
     */
    private void setViewData(SettlementEntity.DataBean bean) {
        totalMoney = bean.getGoodsFee();
        boxFree = bean.getBoxFee();
        // spuSpecs must be set before adapter.setData below, because the binder reads it while the
        // new rows are bound.
        spuSpecs = bean.getSpuSpecs();
        // Delivery starts on exactly when the server offers it, so submit sends isDelivery
        // matching the server's flag until the user toggles it.
        isDelivery = bean.getIsSpuDelivery();
        //bean.getIsSpuDelivery() 0.不起送，1.起送
        if (bean.getIsSpuDelivery() == 1) {
            boxFee = bean.getBoxFee();
            deliveryMoney = bean.getDeliveryMoney();
            ll_address.setVisibility(View.VISIBLE);
            tv_deliveryMoney.setText(String.format("%.2f", bean.getDeliveryMoney()));
            re_address.setVisibility(View.VISIBLE);
            // With no server address, the placeholder that opens the picker is shown, and
            // addressId keeps whatever value it already had.
            if (bean.getAddress() == null) {
                ll_address_content.setVisibility(View.GONE);
                re_address_content.setVisibility(View.VISIBLE);
            } else {
                ll_address_content.setVisibility(View.VISIBLE);
                re_address_content.setVisibility(View.GONE);
                tv_user_name.setText(bean.getAddress().getLinkMan());
                tv_phone.setText(bean.getAddress().getLinkPhone());
                // The detail text is appended directly after the address, and only when it is
                // non-empty; the same string is later sent as "address" on submit.
                tv_address.setText(bean.getAddress().getAddress() + (TextUtils.isEmpty(bean.getAddress().getDetail()) ? "" : bean.getAddress().getDetail()));
                addressId = bean.getAddress().getId();
            }
        } else {
            // When delivery is not offered, the whole address block is hidden and fee fields from
            // earlier loads are left unchanged.
            ll_address.setVisibility(View.GONE);
        }
        // Replacing the list triggers the binder in addListener for each row.
        adapter.setData(bean.getSpuList());
        if (bean.getIsSpuDelivery() == 1) {
            // Uses the fields just assigned, so the sum equals the worked example above;
            // String.format rounds to two decimals.
            tv_total_price.setText(String.format("%.2f", totalMoney + boxFee + deliveryMoney));
        } else {
            tv_total_price.setText(String.format("%.2f", bean.getGoodsFee()));
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        im_back.setOnClickListener(this);
        tv_bay.setOnClickListener(this);
        ll_address_content.setOnClickListener(this);
        re_address_content.setOnClickListener(this);
        ct_status.setOnClickListener(this);
        rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the two known button ids change payWay; any other id leaves the previous
                // channel.
                if (checkedId == R.id.rb_alipay) {
                    payWay = "alipay";
                } else if (checkedId == R.id.rb_wechat) {
                    payWay = "wechat";
                }
            }
        });
        // Binds one settlement row: image, name, spec line, price and count, using spuSpecs and
        // goodsType from the activity.
        adapter.setOnRecyclerViewItemBindView(new OnRecyclerViewItemBindView<SettlementEntity.DataBean.SpuListBean>() {
            @Override
            public void setItemBindViewHolder(QyRecyclerViewHolder holder, SettlementEntity.DataBean.SpuListBean item, int position) {
                // The item image path is relative and is prefixed with Api.HOST to form the URL.
                holder.setImage(R.id.goods_image, Api.HOST + item.getSpuImg());
                holder.setText(R.id.tv_goods_name, item.getSpuName());
                // An empty speJson hides the spec line. Otherwise SpecificationUtil turns the JSON
                // into display text, which an existing spuSpecs may then overwrite.
                if (TextUtils.isEmpty(item.getSpeJson())) {
                    holder.setVisibility(R.id.tv_spe, View.GONE);
                } else {
                    holder.setVisibility(R.id.tv_spe, View.VISIBLE);
                    holder.setText(R.id.tv_spe, SpecificationUtil.getOrderSpeStr(item.getSpeJson()));
                }
                // A spec returned with the settlement overrides every row. Its name replaces the
                // item's own spec text, and its price replaces the item price: rightPrice for
                // "singleGroup", appPrice otherwise. Without it each row keeps its own spec line.
                if (spuSpecs != null) {
                        holder.setVisibility(R.id.tv_spe, View.VISIBLE);
                        holder.setText(R.id.tv_spe, spuSpecs.getName());
                        holder.setText(R.id.tv_price, String.format("%.2f", goodsType.equals("singleGroup")?spuSpecs.getRightPrice():spuSpecs.getAppPrice()));
                } else {
                    // Without a returned spec, the row shows the item's own appPrice, for example
                    // 12.5 as "12.50".
                    holder.setText(R.id.tv_price, String.format("%.2f", item.getAppPrice()));
                }
                // The count is prefixed with "X", so num 3 shows as "X3".
                holder.setText(R.id.tv_goods_count, "X" + item.getNum());
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.re_address_content:
            case R.id.ll_address_content:
                // The picker is opened with action "结算订单" and request code 123; the callback below
                // accepts only a reply that also uses 123 as its result code.
                Bundle bundle = new Bundle();
                bundle.putString("action", "结算订单");
                mystartActivityForResult(AddressListActivity.class, bundle, 123, new ResultActivityCallBackListener() {
                    @Override
                    public void callBack(int requestCode, int resultCode, Intent data) {
                        // A missing intent or any other code pair, such as a back press from the
                        // picker, leaves the current address untouched.
                        if (data == null || requestCode != 123 || resultCode != 123) {
                            return;
                        }
                        // The chosen address comes back as a Serializable extra and fills the same
                        // views and addressId that setViewData fills.
                        AddressListEntity.DataBean address = (AddressListEntity.DataBean) data.getSerializableExtra("address");
                        if (address != null) {
                            re_address_content.setVisibility(View.GONE);
                            ll_address_content.setVisibility(View.VISIBLE);
                            addressId = address.getId();
                            tv_user_name.setText(address.getLinkMan());
                            tv_phone.setText(address.getLinkPhone());
                            tv_address.setText(address.getAddress() + (TextUtils.isEmpty(address.getDetail()) ? "" : address.getDetail()));
                        } else if (!TextUtils.isEmpty(addressId)) {
                            re_address_content.setVisibility(View.GONE);
                            ll_address_content.setVisibility(View.VISIBLE);
                        } else {
                            // No address returned and none chosen: show the placeholder so the
                            // user can try again.
                            re_address_content.setVisibility(View.VISIBLE);
                            ll_address_content.setVisibility(View.GONE);
                        }
                    }

                });
                break;
            case R.id.tv_bay:
                submit();
                break;
            case R.id.ct_status:
                // Checked means delivery is on, and turning it off shows only the goods fee, for
                // example 20.00. Turning it on again adds the stored fees, for example 20.00 +
                // 1.50 + 5.00 = 26.50, and restores the address card or placeholder.
                if (ct_status.isChecked()){
                    isDelivery = 0;
                    ct_status.setChecked(false);
                    re_address.setVisibility(View.GONE);
                    reBoxFree.setVisibility(View.GONE);
                    tv_total_price.setText(String.format("%.2f", totalMoney));
                }else {
                    tv_total_price.setText(String.format("%.2f", totalMoney + boxFee + deliveryMoney));
                    ct_status.setChecked(true);
                    isDelivery = 1;
                    re_address.setVisibility(View.VISIBLE);
                    // The address area follows addressId, so an address chosen before delivery was
                    // turned off reappears when it is turned back on.
                    if (!TextUtils.isEmpty(addressId)) {
                        re_address_content.setVisibility(View.GONE);
                        ll_address_content.setVisibility(View.VISIBLE);
                    } else {
                        re_address_content.setVisibility(View.VISIBLE);
                        ll_address_content.setVisibility(View.GONE);
                    }
                    // The box-fee row appears only for a positive fee; 1.5 shows as "￥1.50".
                    if (boxFee>0){
                        reBoxFree.setVisibility(View.VISIBLE);
                        tvBoxFree.setText("￥"+ String.format("%.2f", boxFee));
                    }else {
                        reBoxFree.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        if (type.equals("购物车")) {
            getShopCarSettlement();
        } else {
            getPaySettlement();
        }
    }

    /**
     * Sends the order through the endpoint that matches the flow that priced it.
     */
    private void submit() {
        if (type.equals("购物车")) {
            submitShopCar();
        } else {
            submitConfirm();
        }
    }

    /**
     * Validates the address, builds the cart order request and sends it through savShopCarOrder. A
     * 200 response is stored so the submit dialog's callback can start payment with it. After
     * Alipay success, cancel or coded error, and after any WeChat outcome, it posts refresh
     * events, opens OrderListActivity and finishes.
     */
    private void submitShopCar() {
        // The buyer's note is trimmed and sent as "remark" only when something remains.
        String liuyan = et_liuyan.getText().toString().trim();
        // With delivery on, an empty addressId stops here before any request is made.
        if (isDelivery == 1 && TextUtils.isEmpty(addressId)) {
            ToastUtils.showToast("收货地址不能为空", 1);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // Contact and address values are read from the displayed TextViews, so the request carries
        // exactly what the user sees.
        if (isDelivery == 1) {
            map.put("address", tv_address.getText().toString().trim());
            map.put("addressId", addressId);
            map.put("linkMan", tv_user_name.getText().toString().trim());
            map.put("linkPhone", tv_phone.getText().toString().trim());
        }
        map.put("carIds", carIds);
        // Sent as the text "0" or "1".
        map.put("isDelivery", isDelivery + "");
        map.put("payWay", payWay);
        map.put("shopId", shopId);
        if (!TextUtils.isEmpty(liuyan)) {
            map.put("remark", liuyan);
        }
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .savShopCarOrder(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    // Holds the successful response from onNext until the dialog's callback reads
                    // its payment data.
                    private SubmitEntity orderEntity;

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Payment starts only from this callback with isonclick true. It reads
                        // orderEntity, which onNext stores only for status 200.
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isonclick) {
                                if (isonclick) {
                                    if (payWay.equals("alipay")) {
                                        // For Alipay, the response data is used directly as the
                                        // order string passed to doPay.
                                        String data = (String) orderEntity.getData();
                                        Alipay.getInstance(SettlementActivity.this).doPay(data, new Alipay.AlipayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                // The refresh events let other screens reload their
                                                // order lists, personal data and cart before this
                                                // page opens the order list.
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                                                Bundle bundle = new Bundle();
                                                // In the cart flow, the order-list position follows
                                                // delivery: 0 when delivering, 1 otherwise.
                                                if (isDelivery == 1) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                // Finishing removes the settlement page, so back
                                                // from the order list does not return to an already
                                                // submitted order.
                                                finish();
                                            }

                                            @Override
                                            public void onError(String error) {
                                            }

                                            @Override
                                            public void onDealing() {
                                                // A pending Alipay result only shows a toast; the
                                                // page stays open.
                                                ToastUtils.showToast("支付异常", 1);
                                            }

                                            @Override
                                            public void onCancel() {
                                                // Cancelling still navigates the same way as
                                                // success, since the order request had already
                                                // succeeded by this point.
                                                ToastUtils.showToast("取消支付", 1);
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                                                Bundle bundle = new Bundle();
                                                if (isDelivery == 1) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }

                                            @Override
                                            public void onError(int status) {
                                                ToastUtils.showToast("支付错误", 1);
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                                                Bundle bundle = new Bundle();
                                                if (isDelivery == 1) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }
                                        });
                                    } else if (payWay.equals("wechat")) {
                                        // For WeChat, orderEntity.getData() goes through
                                        // GsonUtil.JsonFormToBean to a String, which
                                        // GsonUtil.BeanFormToJson turns into a WechatEntity. Its
                                        // appid selects the WXPay instance, and the same String is
                                        // passed to doPay.
                                        String data = GsonUtil.JsonFormToBean(orderEntity.getData());
                                        WechatEntity wechatEntity = GsonUtil.BeanFormToJson(data, WechatEntity.class);
                                        WXPay.getInstance(SettlementActivity.this, wechatEntity.getAppid()).doPay(data, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                                                Bundle bundle = new Bundle();
                                                if (isDelivery == 1) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                // In the cart flow, every WeChat error code produces
                                                // the same generic toast before navigating.
                                                ToastUtils.showToast("支付错误", 1);
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                                                Bundle bundle = new Bundle();
                                                if (isDelivery == 1) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", 1);
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                                                Bundle bundle = new Bundle();
                                                if (isDelivery == 1) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity orderEntity) {
                        // On 200 the response is kept for payment, closeSubmit(true) reports
                        // success, and the cart screen is told to refresh. Other statuses close
                        // with false and show the server message, so no payment can start.
                        if (orderEntity.getStatus() == 200) {
                            this.orderEntity = orderEntity;
                            closeSubmit(true);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(orderEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure closes the submission as failed with the generic
                        // network tip; orderEntity stays unset.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Single-item counterpart of submitShopCar, sending the item values instead of carIds and
     * shopId through payConfirmOrder. The order-list position follows goodsType instead of
     * delivery. WeChat error codes get specific messages, and an Alipay pending result also
     * navigates.
     */
    private void submitConfirm() {
        // Same remark and address rules as the cart flow: the note is sent only when non-empty,
        // and delivery without addressId stops here.
        String liuyan = et_liuyan.getText().toString().trim();
        if (isDelivery == 1 && TextUtils.isEmpty(addressId)) {
            ToastUtils.showToast("收货地址不能为空", 1);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (isDelivery == 1) {
            map.put("address", tv_address.getText().toString().trim());
            map.put("addressId", addressId);
            map.put("linkMan", tv_user_name.getText().toString().trim());
            map.put("linkPhone", tv_phone.getText().toString().trim());
        }
        // Unlike the cart request, this one carries num, spuId and goodsType as "type", plus
        // speJson and spuTypeId when present, mirroring getPaySettlement.
        map.put("isDelivery", isDelivery + "");
        map.put("payWay", payWay);
        map.put("num", num);
        if (!TextUtils.isEmpty(speJson)) {
            map.put("speJson", speJson);
        }
        map.put("spuId", spuId);
        map.put("type", goodsType);
        if (!TextUtils.isEmpty(liuyan)) {
            map.put("remark", liuyan);
        }
        if (!TextUtils.isEmpty(spuTypeId)) {
            map.put("spuTypeId", spuTypeId);
        }
        mNetWorkManager.retrofit.create(HomeInterface.class)
                .payConfirmOrder(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitEntity>() {
                    private SubmitEntity orderEntity;

                    @Override
                    public void onSubscribe(Disposable d) {
                        showSubmit(new QySubmitCallBackListener() {
                            @Override
                            public void submitCallBack(boolean isonclick) {
                                // Here REFRESH_SHOP_CAR is posted on every dialog callback,
                                // whether or not isonclick is true, in addition to the post in
                                // onNext.
                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                                if (isonclick) {
                                    if (payWay.equals("alipay")) {
                                        String data = (String) orderEntity.getData();
                                        Alipay.getInstance(SettlementActivity.this).doPay(data, new Alipay.AlipayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                // Unlike the cart flow, the single-item payment
                                                // callbacks do not post REFRESH_SHOP_CAR.
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                Bundle bundle = new Bundle();
                                                // Single-item orders choose the order list position
                                                // by goods type instead: "secKill" opens position 1
                                                // (its goods list), every other type position 0.
                                                if (!"secKill".equals(goodsType)) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }

                                            @Override
                                            public void onError(String error) {
                                            }

                                            @Override
                                            public void onDealing() {
                                                // Unlike the cart flow, a pending Alipay result here
                                                // also posts refreshes, opens the order list and
                                                // finishes.
                                                ToastUtils.showToast("支付异常", 1);
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                Bundle bundle = new Bundle();
                                                if (!"secKill".equals(goodsType)) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", 1);
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                Bundle bundle = new Bundle();
                                                if (!"secKill".equals(goodsType)) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }

                                            @Override
                                            public void onError(int status) {
                                                // The Alipay status code is appended to the toast
                                                // text.
                                                ToastUtils.showToast("支付错误 错误码 ：" + status, 1);
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                Bundle bundle = new Bundle();
                                                if (!"secKill".equals(goodsType)) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }
                                        });
                                    } else if (payWay.equals("wechat")) {
                                        // Same conversion as the cart flow: the data becomes a
                                        // String, its WechatEntity supplies the appid, and the
                                        // String itself is passed to doPay.
                                        String data = GsonUtil.JsonFormToBean(orderEntity.getData());
                                        WechatEntity wechatEntity = GsonUtil.BeanFormToJson(data, WechatEntity.class);
                                        WXPay.getInstance(SettlementActivity.this, wechatEntity.getAppid()).doPay(data, new WXPay.WXPayResultCallBack() {
                                            @Override
                                            public void onSuccess() {
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                Bundle bundle = new Bundle();
                                                if (!"secKill".equals(goodsType)) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }

                                            @Override
                                            public void onError(int error_code) {
                                                // Codes 1, 2 and 3 get specific messages; any other
                                                // code falls back to "支付错误". Every code then
                                                // navigates the same way.
                                                if (error_code == 1) {
                                                    ToastUtils.showToast("未安装微信或微信版本过低", 1);
                                                } else if (error_code == 2) {
                                                    ToastUtils.showToast("支付参数错误", 1);
                                                } else if (error_code == 3) {
                                                    ToastUtils.showToast("支付失败", 1);
                                                } else {
                                                    ToastUtils.showToast("支付错误", 1);
                                                }
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                Bundle bundle = new Bundle();
                                                if (!"secKill".equals(goodsType)) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }

                                            @Override
                                            public void onCancel() {
                                                ToastUtils.showToast("取消支付", 1);
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_1));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_2));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_3));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_GOODS_ORDER_4));
                                                EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_PERSONAL));
                                                Bundle bundle = new Bundle();
                                                if (!"secKill".equals(goodsType)) {
                                                    bundle.putInt("position", 0);
                                                } else {
                                                    bundle.putInt("position", 1);
                                                }
                                                mystartActivity(OrderListActivity.class, bundle);
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitEntity orderEntity) {
                        // Same outcome handling as the cart submission: 200 stores the response
                        // for payment and refreshes the cart, anything else closes as failed with
                        // the server message.
                        if (orderEntity.getStatus() == 200) {
                            this.orderEntity = orderEntity;
                            closeSubmit(true);
                            EventBus.getDefault().post(new EventBusMsg(Contents.REFRESH_SHOP_CAR));
                        } else {
                            closeSubmit(false);
                            ToastUtils.showToast(orderEntity.getMsg(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure closes the submission as failed and shows the
                        // generic network tip.
                        closeSubmit(false);
                        ToastUtils.showToast(R.string.network_error_tip, 1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_settlement;
    }
}
