/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the "send code" button after an SMS code was sent: the button is disabled and shows
 * the seconds left, then gets its text back and is enabled again.
 */
public class MsgCodeUtil {

    private static final long TOTAL_MS = 60 * 1000L;

    private final TextView button;
    private CharSequence originalText;
    private CountDownTimer timer;

    public MsgCodeUtil(TextView button) {
        this.button = button;
    }

    public void startTime() {
        if (timer != null) {
            timer.cancel();
        } else {
            originalText = button.getText();
        }
        button.setEnabled(false);
        timer = new CountDownTimer(TOTAL_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                timer = null;
                button.setText(originalText);
                button.setEnabled(true);
            }
        };
        button.setText(TOTAL_MS / 1000 + "s");
        timer.start();
    }
}
