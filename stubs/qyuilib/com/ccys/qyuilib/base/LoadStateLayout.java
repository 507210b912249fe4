/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Page container of QyBaseActivity and QyBaseFragment: the page's own layout, and over it one of
 * the load states (loading, error, network error, empty). While a state shows, the page stays in
 * place but invisible, so adapters and views can still be filled behind it. Tapping the error or
 * network-error state runs the retry action. Content is the default state.
 */
class LoadStateLayout extends FrameLayout {

    static final int CONTENT = 0;
    static final int LOADING = 1;
    static final int ERROR = 2;
    static final int NETWORK_ERROR = 3;
    static final int EMPTY = 4;

    private final Runnable retry;
    private View content;
    private View stateView;

    LoadStateLayout(Context context, Runnable retry) {
        super(context);
        this.retry = retry;
    }

    void setContent(View content, ViewGroup.LayoutParams lp) {
        this.content = content;
        addView(content, 0, lp);
    }

    void showState(int state) {
        if (stateView != null) {
            removeView(stateView);
            stateView = null;
        }
        if (state == CONTENT) {
            content.setVisibility(VISIBLE);
            return;
        }
        content.setVisibility(INVISIBLE);
        stateView = buildStateView(state);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private View buildStateView(int state) {
        Context context = getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        // keeps taps from reaching the hidden page
        box.setClickable(true);
        if (state == LOADING) {
            box.addView(new ProgressBar(context));
        }
        TextView text = new TextView(context);
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(14);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        box.addView(text);
        switch (state) {
            case LOADING:
                text.setText("加载中...");
                break;
            case ERROR:
                text.setText("加载失败，点击重试");
                break;
            case NETWORK_ERROR:
                text.setText("网络连接失败，点击重试");
                break;
            default:
                text.setText("暂无数据");
                break;
        }
        if (state == ERROR || state == NETWORK_ERROR) {
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry.run();
                }
            });
        }
        return box;
    }
}
