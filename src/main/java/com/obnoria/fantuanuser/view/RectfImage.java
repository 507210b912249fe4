/*
 * Clips an ImageView to a rounded rectangle whose corner radius is read once from the RectfImage
 * radius attribute. Each constructor calls initView, which turns on outline clipping and installs
 * an outline provider that builds the rounded rect from the view's measured size.
 */
package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.obnoria.fantuanuser.R;

public class RectfImage extends ImageView {

    /**
     * Corner radius in pixels, assigned only in initView; the outline provider reads it each time
     * the outline is requested.
     */
    private int radius;

    public RectfImage(Context context) {
        super(context);
        initView(context, null);
    }

    public RectfImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RectfImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectfImage);
        // The fallback 15 is taken as raw pixels, not dp, and the cast drops any fraction.
        radius = (int) typedArray.getDimension(R.styleable.RectfImage_radius, 15);
        typedArray.recycle();
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rect always starts at (0,0) and spans the measured width and height, so the
                // whole view is clipped to it.
                outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), radius);
            }
        });
    }
}
