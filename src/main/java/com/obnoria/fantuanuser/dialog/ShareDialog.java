/*
 * Shows a bottom sheet that shares a link for the given id through ShareUtil's four share methods,
 * or copies the link to the clipboard. The link is built once in the constructor. Every option
 * closes the sheet before acting, and the close icon only closes it.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.Api;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.util.ShareUtil;

public class ShareDialog extends QyBaseDialog {
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    /**
     * The id is not stored. It is appended to Api.SHARE_URL as given, so id "42" gives
     * SHARE_URL?id=42 with no encoding.
     */
    public ShareDialog(Context context,String id,String title,String content,String imageUrl){
        super(context, R.style.bottom_dialog, R.layout.shared_dialog);
        this.url= Api.SHARE_URL+"?id="+id;
        this.title=title;
        this.content=content;
        this.imageUrl=imageUrl;
    }

    public static void Show(Context context,String id,String title,String content,String imageUrl){
        ShareDialog mShareDialog=new ShareDialog(context,id,title,content,imageUrl);
        mShareDialog.setGravity(Gravity.BOTTOM);
        mShareDialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        holder.setOnClickListener(R.id.ll_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title, link, content and image URL are passed in the same order to each
                // ShareUtil method.
                dismiss();
                ShareUtil.ShareWechat(title,url,content,imageUrl);
            }
        });
        holder.setOnClickListener(R.id.ll_pengyou, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ShareUtil.ShareWechatMoments(title,url,content,imageUrl);
            }
        });
        holder.setOnClickListener(R.id.ll_qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ShareUtil.ShareQQ(title,url,content,imageUrl);
            }
        });
        holder.setOnClickListener(R.id.ll_kongjian, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ShareUtil.ShareQZone(title,url,content,imageUrl);
            }
        });
        holder.setOnClickListener(R.id.ll_link, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The title becomes the clip's label and only the link becomes its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
                ToastUtils.showToast("链接已复制", 1);
            }
        });
        holder.setOnClickListener(R.id.im_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
