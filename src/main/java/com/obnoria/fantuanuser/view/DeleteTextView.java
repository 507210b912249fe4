package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 删除线的
 */
public class DeleteTextView extends TextView {

    /**
     * Every constructor runs initView, so the strike-through applies however the view is created.
     * setFlags replaces the paint's whole flag set with this single flag.
     */
    public DeleteTextView(Context context) {
        super(context);
        initView();
    }

    public DeleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DeleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private void initView() {
        this.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
