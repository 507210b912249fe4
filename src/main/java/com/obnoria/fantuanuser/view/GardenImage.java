/*
 * Clips an ImageView to a circle. Every constructor calls init, which turns on outline clipping
 * and installs a provider. The framework asks that provider for the outline, so the circle always
 * follows the view's current size.
 */
package com.obnoria.fantuanuser.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Round ImageView (avatars, the cart button): the view is clipped to the largest circle centred
 * in it, whatever image is set.
 */
public class GardenImage extends ImageView {

    public GardenImage(Context context) {
        super(context);
        init();
    }

    public GardenImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GardenImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                // The diameter is the shorter side. For a 200 by 120 view, size is 120, left is
                // (200-120)/2 = 40 and top is 0, so the oval spans 40,0 to 160,120.
                int size = Math.min(w, h);
                int left = (w - size) / 2;
                int top = (h - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
    }
}
