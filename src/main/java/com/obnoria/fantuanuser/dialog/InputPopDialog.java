/*
 * Bottom-anchored text input for writing a comment. Show builds a PopupWindow from the input
 * layout with the given starting text, shows it over the parent view, dims the host activity's
 * window and raises the soft keyboard. Send requires non-empty text, dismisses the pop-up and
 * passes the text to the listener. Any dismissal closes the keyboard and restores window
 * brightness. The Context must be an Activity, because its window is cast and changed.
 */
package com.obnoria.fantuanuser.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ccys.qyuilib.util.ToastUtils;
import com.obnoria.fantuanuser.R;

/**
 * 评论
 */

public class InputPopDialog {
    private Context context;
    private PopupWindow popupWindow;
    private EditText et_comment_content;
    private TextView re_send_btn;
    private View parentView;
    private String content;
    private OnContentLisener contentLisener;

    /**
     * Private, so instances come only from Show, which displays each one at once.
     */
    private InputPopDialog(Context context, View view, String content, OnContentLisener contentLisener) {
        this.parentView = view;
        this.context = context;
        this.content = content;
        this.contentLisener = contentLisener;
        View layout = LayoutInflater.from(context).inflate(R.layout.input_dialog_layout, null);
        et_comment_content = layout.findViewById(R.id.et_comment_content);
        re_send_btn = layout.findViewById(R.id.re_send_btn);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//输入框
    }

    private void show() {
        et_comment_content.requestFocus();
        et_comment_content.setText(content);
        // Puts the cursor after prefilled text: "good" leaves it at 4. Empty content skips
        // setSelection.
        if(!TextUtils.isEmpty(content))
        {
            et_comment_content.setSelection(et_comment_content.getText().toString().length());
        }
        //背景变暗
        WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
        // Alpha 0.4 with FLAG_DIM_BEHIND darkens the activity while the pop-up is open. The
        // dismiss listener below undoes both.
        attributes.alpha = 0.4f;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(attributes);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Adjust-resize makes the window move up with the keyboard instead of being covered by it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeKeyboard();

                //恢复背景亮度
                WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
                attributes.alpha = 1f;
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity) context).getWindow().setAttributes(attributes);
            }
        });
        re_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; whitespace-only text is sent as is, untrimmed.
                String content = et_comment_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("内容不能为空",Toast.LENGTH_LONG);
                    return;
                }
                // Dismissing first runs the listener above, restoring brightness and closing the
                // keyboard, before the content is handed on.
                popupWindow.dismiss();
                if (contentLisener != null) {
                    contentLisener.onContent(content);
                }
            }
        });
        showSoftInput();
    }

    public static void Show(Context context, View view, String content, OnContentLisener onContentLisener) {
        new InputPopDialog(context, view, content, onContentLisener).show();
    }


    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (et_comment_content != null) {
            imm.hideSoftInputFromWindow(et_comment_content.getWindowToken(), 0);
        }
    }

    /**
     * 弹出输入法窗口
     */
    public void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so it raises the keyboard only while
        // it is hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface OnContentLisener {
        void onContent(String content);
    }
}
