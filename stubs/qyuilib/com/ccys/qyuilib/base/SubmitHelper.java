/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ccys.qyuilib.loadstatus.QySubmitCallBackListener;

/**
 * The modal "submitting" dialog of a page. close() dismisses it (if open) and then posts the
 * remembered listener to the main looper, so the listener runs after close() has returned.
 */
final class SubmitHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private QySubmitCallBackListener listener;

    void show(Context context, QySubmitCallBackListener l) {
        listener = l;
        if (dialog == null) {
            dialog = build(context);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    void close(final boolean success) {
        final QySubmitCallBackListener l = listener;
        listener = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (l != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.submitCallBack(success);
                }
            });
        }
    }

    /**
     * Page destroyed: closes the dialog and drops callbacks not yet run.
     */
    void release() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static Dialog build(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("提交中...");
        text.setTextColor(Color.WHITE);
        text.setPadding(0, (int) (8 * density), 0, 0);
        box.addView(text);
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
