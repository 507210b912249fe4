/*
 * A dialog with cancel and confirm buttons, both of which only close it. It reports nothing back
 * to the caller. Show builds and displays a fresh instance on each call.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.view.View;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.obnoria.fantuanuser.R;

public class ShopStopDialog extends QyBaseDialog {


    public ShopStopDialog(Context context) {
        super(context, R.style.qy_normal_dialog, R.layout.shop_stop_dialog_layout);
    }

    public static void Show(Context context) {
        new ShopStopDialog(context).show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        // Cancel and confirm have the same effect here.
        holder.setOnClickListener(R.id.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.btn_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
