/*
 * Replacement written for this app of the text-banner library (TextBannerView API): only the
 * members the app calls. A ViewFlipper built in code holds one TextView per text; while the
 * animator is started a Handler flips to the next text every few seconds, sliding it up.
 */
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class TextBannerView extends FrameLayout {

    private static final long INTERVAL = 3000;
    private static final long ANIM_DURATION = 300;

    private final ViewFlipper mFlipper;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mDatas = new ArrayList<>();
    private boolean mStarted;

    private final Runnable mFlipTask = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) return;
            if (mFlipper.getChildCount() > 1) {
                mFlipper.setInAnimation(slide(1f, 0f));
                mFlipper.setOutAnimation(slide(0f, -1f));
                mFlipper.showNext();
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library's XML settings for interval, animation duration, text color, size and gravity
     * are ignored here: every text flips after three seconds with a 300 ms upward slide, in a
     * fixed color at 13sp on one line.
     */
    public TextBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFlipper = new ViewFlipper(context);
        addView(mFlipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the texts; the first one is shown at once. */
    public void setDatas(List<String> datas) {
        mDatas.clear();
        if (datas != null) mDatas.addAll(datas);
        mFlipper.removeAllViews();
        for (String text : mDatas) {
            TextView tv = new TextView(getContext());
            tv.setText(text);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mFlipper.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mStarted) restart();
    }

    /** Starts cycling the texts (also when set later by setDatas). */
    public void startViewAnimator() {
        mStarted = true;
        restart();
    }

    public void stopViewAnimator() {
        mStarted = false;
        mHandler.removeCallbacks(mFlipTask);
    }

    private void restart() {
        mHandler.removeCallbacks(mFlipTask);
        mHandler.postDelayed(mFlipTask, INTERVAL);
    }

    private Animation slide(float fromY, float toY) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(ANIM_DURATION);
        return anim;
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mFlipTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarted) restart();
    }
}
