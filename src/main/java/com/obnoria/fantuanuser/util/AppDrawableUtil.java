/*
 * Recolours the drawable an ImageView is showing now, without changing the view's own tint
 * settings.
 */
package com.obnoria.fantuanuser.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Tints the image an ImageView currently shows.
 */
public class AppDrawableUtil {

    /**
     * Tints the drawable itself (mutated, so other users of the same resource keep their colour),
     * not the view. A later setImageResource therefore shows the new image untinted.
     */
    public static void setImageViewColor(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        // A view with no image is left as it is.
        if (drawable == null) {
            return;
        }
        // mutate may return the same object or a new one, so the result is what gets tinted and
        // set back.
        drawable = drawable.mutate();
        drawable.setTint(color);
        // Setting the drawable back makes the view show the mutated instance.
        imageView.setImageDrawable(drawable);
        // Forces a redraw so that the new tint shows at once.
        imageView.invalidate();
    }
}
