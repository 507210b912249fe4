/*
 * Shows a quantity between a minus and a plus button and keeps it between a lower bound (1 by
 * default) and an upper bound (100 by default). A tap on either button reads the number back from
 * the text, steps it by one and clamps it. With no CountUpdateLisenter the clamped value is
 * written to the text; otherwise it is only handed to the listener, which must call
 * setCurrentValue to show it. Taps on the middle text go to the InputListener, and setEnable can
 * turn all three taps into a toast showing tip.
 */
package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.R;

//商品总数带加减的view
//默认商品最小为1
public class GoodsCountView extends RelativeLayout implements View.OnClickListener {

    private ImageView btn_reduce;    //减少按钮
    private ImageView btn_add;       //增加按钮
    private TextView tv_input;       //输入框
    /**
     * Written by setCurrentValue, but getCount reads the shown text, so the text is the value that
     * add and reduce step from.
     */
    private int currentValue;

    private int defaultMinValue = 1;
    private int maxCount = 100;
    /**
     * When false, onClick shows tip as a toast for every tap and changes nothing; it is set
     * together with tip through setEnable.
     */
    private boolean isEnable = true;
    private String tip = "请选择规格";
    private CountUpdateLisenter mCountUpdateLisenter;
    private InputListener mInputListener;

    public GoodsCountView(Context context) {
        super(context);
        initView(context, null);
    }

    public GoodsCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public GoodsCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setEnable(String tip, boolean isEnable) {
        this.tip = tip;
        this.isEnable = isEnable;
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflated with attachToRoot false, so the layout's root params are replaced by the
        // WRAP_CONTENT ones below before the view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.goods_count_view, this, false);
        btn_reduce = view.findViewById(R.id.btn_reduce);
        btn_add = view.findViewById(R.id.btn_add);
        tv_input = view.findViewById(R.id.tv_input);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        this.addView(view);
        btn_reduce.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        tv_input.setOnClickListener(this);
    }

    public void setCountUpdateLisenter(CountUpdateLisenter mCountUpdateLisenter) {
        this.mCountUpdateLisenter = mCountUpdateLisenter;
    }

    //设置最大值
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    //设置最小值
    public void setDefaultMinValue(int defaultMinValue) {
        this.defaultMinValue = defaultMinValue;

    }

    public int getDefaultMinValue() {
        return defaultMinValue;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setInputListener(InputListener mInputListener) {
        this.mInputListener = mInputListener;
    }

    //设置当前的商品数
    public void setCurrentValue(int currentValue) {
        // add and reduce read only the text, so this is the way a listener shows a count it
        // accepts.
        this.currentValue = currentValue;
        tv_input.setText(currentValue + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reduce: //减的按钮
                if (!isEnable) {
                    ToastUtils.showToast(tip, 1);
                    return;
                }
                reduceValue();
                break;
            case R.id.btn_add: //加的按钮
                if (!isEnable) {
                    ToastUtils.showToast(tip, 1);
                    return;
                }
                addValue();
                break;
            case R.id.tv_input://中间的输入框
                if (!isEnable) {
                    ToastUtils.showToast(tip, 1);
                    return;
                }
                if (mInputListener != null) {
                    mInputListener.OnInput(tv_input);
                }
                break;
        }
    }

    //增加
    private void addValue() {
        // Example with maxCount 100: text "100" gives 101, which is above the bound, so 100 is
        // shown or passed on. Empty text starts from defaultMinValue, so 1 becomes 2.
        int count = getCount();
        count += 1;//原基础值加1
        if (mCountUpdateLisenter == null) {//不使用接口返回数据
            if (count > maxCount) {
                tv_input.setText(maxCount + "");
            } else {
                tv_input.setText(count + "");
            }
        } else {
            //使用接口返回数据
            if (count > maxCount) {
                // The text is left unchanged here and only moves if the listener calls
                // setCurrentValue.
                mCountUpdateLisenter.updateCount(maxCount);
            } else {
                mCountUpdateLisenter.updateCount(count);
            }
        }
    }

    //减少
    private void reduceValue() {
        int count = getCount();
        count -= 1;//原基础值减1
        if (mCountUpdateLisenter == null) {//不使用接口返回数据
            // Example with the default minimum 1: text "1" gives 0, which is below the bound, so 1
            // stays.
            if (count < defaultMinValue) {
                tv_input.setText(defaultMinValue + "");
            } else {
                tv_input.setText(count + "");
            }
        } else {

            if (count < defaultMinValue) {
                mCountUpdateLisenter.updateCount(defaultMinValue);
            } else {
                mCountUpdateLisenter.updateCount(count);
            }
        }
    }

    public int getCount() {
        // Empty or blank text counts as defaultMinValue. Any other text must be a whole number in
        // int range, or Integer.parseInt throws NumberFormatException.
        String valueText = tv_input.getText().toString().trim();
        int value;
        if (TextUtils.isEmpty(valueText)) {
            value = defaultMinValue;
        } else {
            value = Integer.parseInt(valueText);
        }
        return value;
    }

    //数字改变监听
    public interface CountUpdateLisenter {
        void updateCount(int count);
    }

    //输入事件
    public interface InputListener {
        void OnInput(TextView tv_input);
    }

}
