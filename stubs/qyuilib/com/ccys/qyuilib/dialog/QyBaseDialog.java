/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog built from a layout. At the first show() (Dialog.onCreate) the layout is set as content,
 * the gravity given to setGravity is applied to the window, and then onBindView runs, once per
 * dialog, before the window is attached.
 */
public abstract class QyBaseDialog extends Dialog {

    /**
     * The context the dialog was created with.
     */
    protected Context context;

    private final int layoutRes;
    private int gravity = Gravity.NO_GRAVITY;

    public QyBaseDialog(Context context, int themeRes, int layoutRes) {
        super(context, themeRes);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public abstract void onBindView(QyViewHolder holder);

    /**
     * Gravity of the window (e.g. Gravity.BOTTOM for a bottom sheet, which then spans the width).
     * Call before show().
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (getWindow() != null && gravity != Gravity.NO_GRAVITY) {
            getWindow().setGravity(gravity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        Window window = getWindow();
        if (window != null && gravity != Gravity.NO_GRAVITY) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.gravity = gravity;
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(attrs);
        }
        ViewGroup contentParent = findViewById(android.R.id.content);
        onBindView(new QyViewHolder(contentParent.getChildAt(0)));
    }
}
