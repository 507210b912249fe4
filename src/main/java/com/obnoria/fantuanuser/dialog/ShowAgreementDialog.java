/*
 * Shows the given content in a WebView inside a centered dialog whose root is sized to 80% of the
 * window height. WebViewUtil sets up the WebView with this dialog as its callback receiver, and
 * then loads the content. Cancel and confirm both just close the dialog, so the caller learns
 * nothing about the choice.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.ccys.qyuilib.util.QyScreenUtil;
import com.obnoria.fantuanuser.R;
import com.obnoria.fantuanuser.util.WebViewUtil;

public class ShowAgreementDialog extends QyBaseDialog implements WebViewUtil.WebViewCallBackLisener {

    private String content;
    private Context mContext;

    public ShowAgreementDialog(Context context, String content) {
        super(context, R.style.qy_normal_dialog, R.layout.agreement_dialog_layout);
        this.content = content;
        this.mContext = context;
    }

    public static void Show(Context context, String content) {
        ShowAgreementDialog dialog = new ShowAgreementDialog(context, content);
        dialog.setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        //获取屏幕的高度和宽度
        int[] windowSize = QyScreenUtil.getWindowSize(mContext);
        RelativeLayout re_root = holder.getView(R.id.re_root);
        // Takes index 1 of the window size as the height, so a 2000 px tall window gives a 1600 px
        // root.
        re_root.getLayoutParams().height = (int) (windowSize[1] *0.8);
        WebView webView = holder.getView(R.id.webView);
        // The WebView is set up with this dialog as its callback before InitData loads the content
        // into it.
        WebViewUtil.initView(webView, this);
        WebViewUtil.InitData(webView, content);
        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void callBack(String url) {

    }
}
