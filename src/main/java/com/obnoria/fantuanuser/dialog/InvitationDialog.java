/*
 * Shows a bottom-sheet dialog with a QR code for the user's invitation link and the code as text,
 * and lets the user share or save a screenshot of the poster area. Show builds the dialog, makes
 * it cancelable by back or outside touch and displays it. onBindView then draws the QR code and
 * wires three taps: the content area closes the dialog, and the two poster buttons both capture
 * the poster layout with ScreenShotUtils.viewShot. The capture callback then either passes the
 * image file path to ShareUtil.ShareWechat or announces the file to the media scanner and shows
 * its path.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.util.QyDisplayUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.util.QRCodeUtil;
import com.obnoria.fantuanuser.util.ScreenShotUtils;
import com.obnoria.fantuanuser.util.ShareUtil;

public class InvitationDialog extends QyBaseDialog {
    /**
     * Appended unchanged to the invitation URL and shown in the code label, so a null shows up as
     * the text "null" in both.
     */
    private String invitationCode;
    public InvitationDialog(Context context, String invitationCode){
        super(context, R.style.bottom_dialog, R.layout.invitation_dialog);
        this.invitationCode=invitationCode;
    }

    public static void Show(Context context, String invitationCode){
        InvitationDialog mInvitationDialog=new InvitationDialog(context, invitationCode);
        mInvitationDialog.setCanceledOnTouchOutside(true);
        mInvitationDialog.setCancelable(true);
        mInvitationDialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        // The encoded text is INVITATION_URL + "?reCode=" + code, so a code "AB12" gives
        // INVITATION_URL?reCode=AB12. The arguments match QRCodeDialog except the fourth string,
        // which is "0" here and "5" there. context is the one QyBaseDialog provides, since this
        // class declares none.
        Bitmap bitmap= QRCodeUtil.createQRCodeBitmap(Api.INVITATION_URL+"?reCode="+invitationCode,
                QyDisplayUtil.dp2px(context,200),
                QyDisplayUtil.dp2px(context,200),
                "UTF-8","H","0",
                Color.parseColor("#000000"),
                Color.parseColor("#ffffff"));
        ((ImageView)holder.getView(R.id.im_qrcode)).setImageBitmap(bitmap);
        holder.setText(R.id.tv_code,"邀请码："+invitationCode);
        // The poster layout is the view that both buttons capture, so only its contents end up in
        // the saved or shared image.
        LinearLayout view=holder.getView(R.id.poster);
        holder.setOnClickListener(R.id.rl_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.ll_sharePic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShotUtils.viewShot(view, new ScreenShotUtils.ShotCallback() {
                    @Override
                    public void onShotComplete(Bitmap bitmap, String path) {
                        ShareUtil.ShareWechat(path);
                    }
                });
                // dismiss runs as soon as viewShot returns, not from the callback, so the callback
                // code must not rely on the dialog still being shown.
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.ll_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShotUtils.viewShot(view, new ScreenShotUtils.ShotCallback() {
                    @Override
                    public void onShotComplete(Bitmap bitmap, String path) {
                        context.sendBroadcast(new
                                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + path))); // 保存图片后发送广播通知更新数据库
                        ToastUtils.showToast("图片已保存在"+path,0);
                    }
                });
                dismiss();
            }
        });
    }
}
