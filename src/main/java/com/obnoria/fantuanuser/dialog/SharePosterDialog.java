/*
 * Shows a bottom dialog with a poster for one goods item. The poster image is loaded from Api.HOST
 * plus the item's poster path, and a QR code encodes the share URL with the item id and the cached
 * reCode. The item's name and address fill the text views. Tapping the background closes the
 * dialog. Each of the two action buttons captures the poster layout as an image through
 * ScreenShotUtils. One passes the saved file path to ShareUtil. The other has the media scanner
 * index the file and shows its path in a toast.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.util.QyDisplayUtil;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.entity.GoodsDetailsEntity;
import com.obnoria.fantuanuser.util.QRCodeUtil;
import com.obnoria.fantuanuser.util.ScreenShotUtils;
import com.obnoria.fantuanuser.util.ShareUtil;
import com.obnoria.fantuanuser.util.UserInfoCacheUtil;

public class SharePosterDialog extends QyBaseDialog {

    /**
     * Item whose poster path, id, name and address are read while the views are bound.
     */
    private GoodsDetailsEntity.DataBean goodsDetailsEntity;

    public SharePosterDialog(Context context, GoodsDetailsEntity.DataBean goodsDetailsEntity) {
        super(context, R.style.bottom_dialog, R.layout.share_poster_dialog);
        this.goodsDetailsEntity = goodsDetailsEntity;
    }

    /**
     * Convenience entry point that builds the dialog and shows it, closable with back or an
     * outside tap.
     */
    public static void Show(Context context, GoodsDetailsEntity.DataBean goodsDetailsEntity) {
        SharePosterDialog dialog = new SharePosterDialog(context, goodsDetailsEntity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        holder.setImage(R.id.im_poster, Api.HOST + goodsDetailsEntity.getPosterImg());
        // The QR content is a URL such as SHARE_URL + "?id=12&reCode=AB3", drawn black on white.
        // It is 200dp square, converted to pixels for the current density. The encoding and option
        // strings go to QRCodeUtil unchanged.
        Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(Api.SHARE_URL + "?id=" + goodsDetailsEntity.getId() + "&reCode=" + UserInfoCacheUtil.loadReCode(), QyDisplayUtil.dp2px(context, 200), QyDisplayUtil.dp2px(context, 200), "UTF-8", "H", "0", Color.parseColor("#000000"), Color.parseColor("#ffffff"));
        ImageView im_qrcode = holder.getView(R.id.im_qrcode);
        im_qrcode.setImageBitmap(qrCodeBitmap);
        holder.setText(R.id.tv_name, "饭团 | " + goodsDetailsEntity.getName());
        holder.setText(R.id.tv_location, goodsDetailsEntity.getAddress());
        holder.setText(R.id.tv_address, goodsDetailsEntity.getAddress());
        // Only this inner poster layout is captured, not the whole dialog. It is final so both
        // click listeners below can reach it.
        final LinearLayout view = holder.getView(R.id.poster);
        holder.setOnClickListener(R.id.rl_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.ll_sharePic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback supplies both the bitmap and the file path. Only the path is used
                // here.
                ScreenShotUtils.viewShot(view, new ScreenShotUtils.ShotCallback() {
                    @Override
                    public void onShotComplete(final Bitmap bitmap, String path) {
                        ShareUtil.ShareWechat(path);
                    }
                });
                // dismiss() runs after viewShot has been called, so the result is handled only
                // inside the callback.
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.ll_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShotUtils.viewShot(view, new ScreenShotUtils.ShotCallback() {
                    @Override
                    public void onShotComplete(final Bitmap bitmap, String path) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);

                        // Tells the user where the image file was written.
                        ToastUtils.showToast("图片已保存在" + path, Toast.LENGTH_SHORT);

                    }
                });
                dismiss();
            }
        });
    }
}
