/*
 * Shows a centered dialog that renders the given string as a 200dp-square, black-on-white QR code,
 * closed by its confirm button.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.util.QyDisplayUtil;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.util.QRCodeUtil;

public class QRCodeDialog extends QyBaseDialog {
    /**
     * Encoded exactly as given, with no URL or prefix added.
     */
    private String code;
    private Context context;
    public QRCodeDialog(Context context,String code) {
        super(context, R.style.qy_normal_dialog, R.layout.qr_code_dialog_layout);
        this.code=code;
        this.context=context;
    }

    public static void Show(Context context,String code){
        QRCodeDialog mQRCodeDialog=new QRCodeDialog(context,code);
        mQRCodeDialog.setGravity(Gravity.CENTER);
        mQRCodeDialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        // The size is converted from dp to pixels, so the code has the same on-screen size at any
        // screen density.
        Bitmap bitmap= QRCodeUtil.createQRCodeBitmap(code,
                QyDisplayUtil.dp2px(context,200),
                QyDisplayUtil.dp2px(context,200),
                "UTF-8","H","5",
                Color.parseColor("#000000"),
                Color.parseColor("#ffffff"));
        ((ImageView)holder.getView(R.id.im_content)).setImageBitmap(bitmap);
        holder.setOnClickListener(R.id.confirm_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
