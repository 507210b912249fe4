/*
 * Replacement written for this app of the simple rating-bar library (BaseRatingBar API): only
 * the members the app calls. A row of stars drawn in code; touching or dragging across it sets
 * the rating in half-star steps and tells the OnRatingChangeListener (fromUser true); setRating
 * tells it with fromUser false. The XML attributes srb_numStars and srb_rating are read by name
 * when a layout sets them.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    /**
     * Touch always snaps up to half stars here, while the library takes its step from
     * srb_stepSize; its star drawables from srb_drawableEmpty and srb_drawableFilled are never
     * read either, and plain paths are drawn instead.
     */
    private static final float STEP = 0.5f;

    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mDefaultStarSize;
    private final int mGap;
    private int mNumStars = 5;
    private float mRating;
    private OnRatingChangeListener mListener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultStarSize = dp(30);
        mGap = dp(8);
        mEmptyPaint.setColor(Color.parseColor("#E0E0E0"));
        mFillPaint.setColor(Color.parseColor("#FFB400"));
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                String value = attrs.getAttributeValue(i);
                if (value == null) continue;
                try {
                    if ("srb_numStars".equals(name)) {
                        mNumStars = Math.max(1, (int) Float.parseFloat(value));
                    } else if ("srb_rating".equals(name)) {
                        mRating = Float.parseFloat(value);
                    }
                } catch (NumberFormatException ignored) {
                    // a resource reference or other non-literal value: keep the default
                }
            }
        }
        mRating = Math.max(0, Math.min(mNumStars, mRating));
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        changeRating(rating, false);
    }

    private void changeRating(float rating, boolean fromUser) {
        rating = Math.max(0, Math.min(mNumStars, rating));
        if (rating == mRating) return;
        mRating = rating;
        invalidate();
        if (mListener != null) mListener.onRatingChange(this, rating, fromUser);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private float starSize() {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - (mNumStars - 1) * mGap;
        return Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), availableWidth / mNumStars);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float size = starSize();
                if (size > 0) {
                    // Position in stars, counting each gap with the star before it.
                    float stars = (event.getX() - getPaddingLeft()) / (size + mGap);
                    float whole = (float) Math.floor(stars);
                    float part = Math.min(1, (stars - whole) * (size + mGap) / size);
                    float rating = whole + (float) Math.ceil(part / STEP) * STEP;
                    changeRating(Math.max(STEP, rating), true);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mNumStars * mDefaultStarSize + (mNumStars - 1) * mGap + getPaddingLeft() + getPaddingRight();
        int height = mDefaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        if (size <= 0) return;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < mNumStars; i++) {
            float left = getPaddingLeft() + i * (size + mGap);
            starPath(left, top, size);
            canvas.drawPath(mPath, mEmptyPaint);
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(mPath, mFillPaint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star inside the square at (left, top) with the given side. */
    private void starPath(float left, float top, float size) {
        mPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.toRadians(-90 + p * 36);
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) mPath.moveTo(x, y); else mPath.lineTo(x, y);
        }
        mPath.close();
    }
}
