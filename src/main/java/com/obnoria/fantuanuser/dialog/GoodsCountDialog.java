/*
 * Modal dialog for choosing an item quantity. Show stores the allowed range, the starting value
 * and a callback, then opens the dialog. The minus and plus buttons step the value within the
 * range, and confirm clamps whatever was typed before reporting it. The edit text is only found in
 * onBindView, so Show and onBindView both call initViewData to display the start value whether or
 * not the view exists yet. Every dismissal hides the soft keyboard.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.util.SoftkeyboardUtil;

public class GoodsCountDialog extends QyBaseDialog implements DialogInterface.OnDismissListener {
    private EditText et_input;
    private Context context;
    private OnCountCallBack mOnCountCallBack;
    private int minCount;
    private int maxCount;
    private int currentCount;

    public interface OnCountCallBack {
        void Number(int count);
    }

    public GoodsCountDialog(Context context) {
        super(context, R.style.qy_normal_dialog, R.layout.shop_car_dialog_layout);
        this.context = context;
        setOnDismissListener(this);
    }

    public void Show(int minCount, int maxCount, int currentCount, OnCountCallBack onCountCallBack) {
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.currentCount = currentCount;
        this.mOnCountCallBack = onCountCallBack;
        initViewData();
        show();
    }

    private void initViewData() {
        // et_input is null until onBindView runs, so on the first Show the value is filled in
        // later by onBindView.
        if (et_input != null) {
            et_input.setText(currentCount + "");
            et_input.setSelection(et_input.getText().toString().length());
        }
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        // Back press and outside taps cannot close the dialog; in this code only cancel or confirm
        // do.
        setCancelable(false);
        et_input = holder.getView(R.id.et_input);
        initViewData();
        holder.setOnClickListener(R.id.re_subtract, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtractValue();
            }
        });
        holder.setOnClickListener(R.id.re_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValue();
            }
        });
        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input is refused and the dialog stays open.
                if (TextUtils.isEmpty(et_input.getText().toString().trim())) {
                    ToastUtils.showToast("数量不能为空", Toast.LENGTH_LONG);
                    return;
                }
                dismiss();
                if (mOnCountCallBack != null) {
                    // Clamps to the range. With min 1 and max 99, a typed 150 reports 99 and a
                    // typed 0 reports 1.
                    if (getCount() < minCount) {
                        mOnCountCallBack.Number(minCount);
                    } else if (getCount() > maxCount) {
                        mOnCountCallBack.Number(maxCount);
                    } else {
                        mOnCountCallBack.Number(getCount());
                    }
                }
            }
        });
    }

    private void addValue() {
        // Typed values above the maximum are pulled back too: with max 10 and 25 in the box, plus
        // sets 10.
        int count = getCount() + 1;
        if (count > maxCount) {
            et_input.setText(maxCount + "");
        } else {
            et_input.setText(count + "");
        }
        // Keeps the cursor after the last digit once the text is replaced.
        et_input.setSelection(et_input.getText().toString().length());
    }

    private void subtractValue() {
        int count = getCount() - 1;
        // With min 1 and 1 in the box, minus leaves 1, and an empty box is treated as the minimum.
        if (count < minCount) {
            et_input.setText(minCount + "");
        } else {
            et_input.setText(count + "");
        }
        et_input.setSelection(et_input.getText().toString().length());
    }

    private int getCount() {
        String count = et_input.getText().toString().trim();
        // Empty text counts as minCount; any other text is parsed as a decimal int.
        return TextUtils.isEmpty(count) ? minCount : Integer.parseInt(count);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, cancel or confirm, so the keyboard opened for typing does not
        // stay up.
        SoftkeyboardUtil.hideSoftKeyBoard(context, et_input);
    }

}
