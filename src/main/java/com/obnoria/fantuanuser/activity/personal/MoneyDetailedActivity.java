/*
 * Shows one wallet record handed over as the Serializable "info" extra; nothing is fetched from
 * the network. initData fills in the order account, nickname, order number, amount, creation and
 * settlement times. It also fills a type label and a rebate amount, both chosen by the record's
 * type. If the extra is missing, every view keeps its layout text.
 */
package com.obnoria.fantuanuser.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ccys.qyuilib.base.QyBaseActivity;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.WalletEntity;

public class MoneyDetailedActivity extends QyBaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_total_price, tv_order_1, tv_user_name, tv_create_time;
    private ImageView btn_back;
    private TextView tv_type, tv_fan_li, tv_time, tv_fanxian;

    private WalletEntity.DataBean.ListBean info;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setStateBarStyle(R.color.colorAppTheme, true);
        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        tv_total_price = findViewById(R.id.tv_total_price);
        tv_order_1 = findViewById(R.id.tv_order_1);
        tv_title.setText("明细");
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_create_time = findViewById(R.id.tv_create_time);
        tv_fan_li = findViewById(R.id.tv_fan_li);
        tv_time = findViewById(R.id.tv_time);
        tv_fanxian = findViewById(R.id.tv_fanxian);
        tv_type = findViewById(R.id.tv_type);
        // Null when the extra is absent; initData checks for this before reading any field.
        info = (WalletEntity.DataBean.ListBean) getIntent().getSerializableExtra("info");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (info != null){
            tv_order_1.setText("下单账号：" + info.getOrderInfo().getAccount());
            tv_user_name.setText("账号昵称：" + info.getOrderInfo().getNickname());
            tv_total_price.setText("订单编号：" + info.getOrderInfo().getOrderNo());
            // "%.2f" always shows two decimals, so a pay money of 12.5 is shown as 12.50.
            tv_fanxian.setText("订单金额: ￥" + String.format("%.2f", Float.valueOf(info.getOrderInfo().getPayMoney())));
            tv_create_time.setText("下单时间: " + info.getOrderInfo().getCreateTime());

            // The type chooses both the label and the balance field: "extend" shows
            // getUpAddBalance, while "orderBack", "order" and "unLine" show getUserAddBalance. Any
            // other type leaves tv_type and tv_fan_li unchanged.
            switch (info.getType()){
                case "orderBack":
                    tv_type.setText("类型：订单返利");
                    tv_fan_li.setText("返利金额: ￥" +
                            String.format("%.2f", Float.valueOf(info.getOrderInfo().getUserAddBalance())));
                    break;
                case "extend":
                    tv_type.setText("类型：推广收益");
                    tv_fan_li.setText("返利金额: ￥" +
                            String.format("%.2f", Float.valueOf(info.getOrderInfo().getUpAddBalance())));
                    break;
                case "order":
                    tv_type.setText("类型：订单收益");
                    tv_fan_li.setText("返利金额: ￥" +
                            String.format("%.2f", Float.valueOf(info.getOrderInfo().getUserAddBalance())));
                    break;
                case "unLine":
                    tv_type.setText("类型：线下收款");
                    tv_fan_li.setText("返利金额: ￥" +
                            String.format("%.2f", Float.valueOf(info.getOrderInfo().getUserAddBalance())));
                    break;
                    default:
                        break;
            }
            // The settlement time is set after the switch, so it is shown for every type,
            // including unrecognised ones.
            tv_time.setText("结算时间: " + info.getOrderInfo().getUserTime());
        }
    }

    @Override
    protected void addListener(Bundle savedInstanceState) {
        super.addListener(savedInstanceState);
        btn_back.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_money_detailed;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back){
            onBackPressed();
        }
    }
}
