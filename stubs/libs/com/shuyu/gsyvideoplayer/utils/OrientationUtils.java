/*
 * Stand-in written for this app of the GSYVideoPlayer library: turns the activity between portrait and landscape for the player's fullscreen
 * button. There is no orientation sensor here: only the button turns the screen.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private final GSYBaseVideoPlayer videoPlayer;
    /**
     * Starts as portrait whatever orientation the activity really has, so the first resolveByClick
     * always asks for landscape.
     */
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
    }

    /**
     * Portrait becomes landscape and landscape becomes portrait.
     */
    public void resolveByClick() {
        if (screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        activity.setRequestedOrientation(screenType);
    }

    /**
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT.
     */
    public int getScreenType() {
        return screenType;
    }

    /**
     * Stops following the device's rotation; with no sensor listener here there is nothing to stop.
     */
    public void releaseListener() {
    }
}
