/*
 * Replacement written for this app of the simple rating-bar library (ScaleRatingBar API): only
 * the members the app calls. All behaviour is in BaseRatingBar.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's ScaleRatingBar animates stars with a scale effect when the rating changes; this
 * one draws exactly as BaseRatingBar, with no animation.
 */
public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
