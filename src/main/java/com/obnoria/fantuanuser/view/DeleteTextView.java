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
     * The strike-through flag is added to the paint's own flags, which are kept.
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
        this.getPaint().setFlags(this.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
