/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The alert-like page of SystemTipActivity and SystemConfirmActivity, built in code: title and
 * content on a white card over a dimmed screen, and a row of buttons.
 */
final class SystemDialogViews {

    private SystemDialogViews() {
    }

    static final String EXTRA_TITLE = "qy_system_title";
    static final String EXTRA_CONTENT = "qy_system_content";

    /**
     * Sets the page as the activity's content. labels and actions pair up, left to right.
     */
    static void setContent(Activity activity, String[] labels, View.OnClickListener[] actions) {
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.parseColor("#66000000"));

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        card.setBackground(bg);
        int pad = (int) (16 * density);

        TextView title = new TextView(activity);
        title.setText(activity.getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad / 2);
        card.addView(title);

        TextView content = new TextView(activity);
        content.setText(activity.getIntent().getStringExtra(EXTRA_CONTENT));
        content.setTextColor(Color.parseColor("#666666"));
        content.setTextSize(15);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad / 2, pad, pad);
        card.addView(content);

        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        card.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            TextView button = new TextView(activity);
            button.setText(labels[i]);
            button.setTextSize(16);
            button.setTextColor(Color.parseColor(i == labels.length - 1 ? "#FF6A00" : "#666666"));
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, pad * 3 / 4, 0, pad * 3 / 4);
            button.setOnClickListener(actions[i]);
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        card.addView(buttons);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) (280 * density), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(card, lp);
        activity.setContentView(root);
    }
}
