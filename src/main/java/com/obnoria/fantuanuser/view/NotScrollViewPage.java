/*
 * Swiping between pages is off unless the is_can_scroll attribute or setCanScroll turns it on.
 * While it is off, the pager neither intercepts nor handles touches, so children still receive
 * them, and page changes jump without animation.
 */
package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.obnoria.fantuanuser.R;

/**
 * 不能滑动的viewpager
 */
public class NotScrollViewPage extends ViewPager {
    private static final boolean DEFAULT_IS_CAN_SCROLL = false;
    private boolean mIsCanScroll;


    public NotScrollViewPage(Context context) {
        // When the view is built from code, scrolling stays off because the field keeps Java's
        // default false.
        super(context);

    }

    public NotScrollViewPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.NotScrollViewPage);
        mIsCanScroll = typedArray.getBoolean(R.styleable.NotScrollViewPage_is_can_scroll, DEFAULT_IS_CAN_SCROLL);
        typedArray.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsCanScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsCanScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @param canScroll false 不可以 true 可以
     */
    public void setCanScroll(boolean canScroll) {
        mIsCanScroll = canScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        // The scroll flag is also used as the smooth-scroll argument, so page changes animate only
        // when swiping is allowed.
        super.setCurrentItem(item, mIsCanScroll);
    }
}
