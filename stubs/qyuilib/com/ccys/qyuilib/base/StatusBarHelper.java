/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ccys.qyuilib.util.QyScreenUtil;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Status-bar styling shared by QyBaseActivity and QyBaseFragment; it always acts on the host
 * activity's window.
 */
final class StatusBarHelper {

    /**
     * Views that already got the status-bar offset, so a repeated call does not add it twice.
     */
    private static final Map<View, Boolean> OFFSET_VIEWS = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    private StatusBarHelper() {
    }

    /**
     * Transparent status bar with the page drawn under it; dark icons when darkFont.
     */
    static void translucent(Activity activity, boolean darkFont) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(iconFlags(flags, darkFont));
    }

    /**
     * Solid status bar of the given colour, the page laid out below it; dark icons when darkFont.
     */
    static void solid(Activity activity, int color, boolean darkFont) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(iconFlags(flags, darkFont));
    }

    /**
     * Pushes view down by the status-bar height (top padding, and a fixed height grows by as
     * much), once per view, while the page is drawn under a translucent status bar. With a solid
     * bar the page already starts below it, and nothing changes.
     */
    static void offset(Activity activity, View view) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        if ((flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0 || OFFSET_VIEWS.containsKey(view)) {
            return;
        }
        OFFSET_VIEWS.put(view, Boolean.TRUE);
        int h = QyScreenUtil.getStatusBarHeight(activity);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += h;
            view.setLayoutParams(lp);
        }
    }

    private static int iconFlags(int flags, boolean darkFont) {
        if (darkFont) {
            return flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        return flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
}
