/*
 * Stand-in written for this app of the GSYVideoPlayer library: the global display type of the video frame (scaling). Nothing is drawn here; the
 * type is kept.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    public static final int SCREEN_TYPE_DEFAULT = 0;

    private static int showType = SCREEN_TYPE_DEFAULT;

    /**
     * Only stored here; no getter reads it back, unlike the library.
     */
    public static void setShowType(int type) {
        showType = type;
    }
}
