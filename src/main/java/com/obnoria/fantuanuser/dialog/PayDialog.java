/*
 * Shows a centered dialog for choosing between two payment options with CheckedTextViews. Tapping
 * an option stores its label and checks only that box. Confirm closes the dialog and passes the
 * current label to the listener.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.obnoria.fantuanuser.R;

public class PayDialog extends QyBaseDialog {
    /**
     * This default label is reported if the user confirms without tapping either option.
     * onBindView sets no initial checked state, so the layout decides which box starts out
     * checked.
     */
    private String payType="支付宝";
    private PayDialog.OnEventListener onEventListener;
    public PayDialog(Context context, PayDialog.OnEventListener onEventListener) {
        super(context, R.style.qy_normal_dialog, R.layout.pay_dialog_layout);
        this.onEventListener=onEventListener;
    }

    public static void Show(Context context,PayDialog.OnEventListener onEventListener){
        PayDialog mPayDialog=new PayDialog(context,onEventListener);
        mPayDialog.setGravity(Gravity.CENTER);
        mPayDialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        CheckedTextView ct_wechat=holder.getView(R.id.ct_wechat);
        CheckedTextView ct_alipy=holder.getView(R.id.ct_alipy);
        // Each option handler sets both boxes, so exactly one is checked after any tap, whatever
        // the starting state.
        holder.setOnClickListener(R.id.ct_wechat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType="微信支付";
                ct_wechat.setChecked(true);
                ct_alipy.setChecked(false);
            }
        });
        holder.setOnClickListener(R.id.ct_alipy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType="支付宝";
                ct_wechat.setChecked(false);
                ct_alipy.setChecked(true);
            }
        });
        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null listener is allowed. Confirm then only closes the dialog.
                if (onEventListener!=null){
                    onEventListener.OnEvent(payType);
                }
            }
        });
    }

    public interface OnEventListener{
        void OnEvent(String type);
    }
}
