/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a view by aspect ratio from the screen width: width = (screen width - marginPx) / columns,
 * height = width * hRatio / wRatio.
 */
public class ViewSizeUtil {

    public static void setViewHeight(Context context, View view, int marginPx, int columns, int wRatio, int hRatio) {
        int width = itemWidth(context, marginPx, columns);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = width * hRatio / wRatio;
        view.setLayoutParams(lp);
    }

    /**
     * Width of one column when the screen width less marginPx is split into columns.
     */
    public static int itemWidth(Context context, int marginPx, int columns) {
        int screenWidth = QyScreenUtil.getScreenSize(context)[0];
        return (screenWidth - marginPx) / columns;
    }
}
