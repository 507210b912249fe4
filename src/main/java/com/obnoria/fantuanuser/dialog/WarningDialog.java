/*
 * Centred two-button confirmation dialog: the constructor stores title, message and listener, and
 * onBindView copies the texts into the layout and wires both buttons. Show builds, centres and
 * shows a dialog in one call. The three-argument Show passes a default title to the four-argument
 * one.
 */
package com.obnoria.fantuanuser.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ccys.qyuilib.dialog.QyBaseDialog;
import com.ccys.qyuilib.dialog.QyViewHolder;
import com.obnoria.fantuanuser.R;

/**
 * Centred yes/no confirmation. Confirm dismisses and calls onEvent; cancel only dismisses.
 */
public class WarningDialog extends QyBaseDialog {

    private String title;
    private String message;
    /**
     * Must not be null: the confirm button calls it without a check.
     */
    private OnEventListener onEventListener;

    public interface OnEventListener {
        void onEvent();
    }

    public WarningDialog(Context context, String title, String message, OnEventListener onEventListener) {
        super(context, R.style.qy_normal_dialog, R.layout.warning_dialog_layout);
        this.title = title;
        this.message = message;
        this.onEventListener = onEventListener;
    }

    public static void Show(Context context, String title, String message, OnEventListener onEventListener) {
        WarningDialog dialog = new WarningDialog(context, title, message, onEventListener);
        // Gravity is set before show so the window opens centred.
        dialog.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Same as the four-argument Show with the usual title "系统提示".
     */
    public static void Show(Context context, String message, OnEventListener onEventListener) {
        Show(context, "系统提示", message, onEventListener);
    }

    @Override
    public void onBindView(QyViewHolder holder) {
        holder.setText(R.id.tv_title, title);
        holder.setText(R.id.tv_content, message);
        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the dialog is already closing while onEvent
                // runs, even if onEvent opens another dialog or screen.
                dismiss();
                onEventListener.onEvent();
            }
        });
    }
}
