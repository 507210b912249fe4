/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.slideback.util;

/**
 * Global switch for swipe-back. Nothing here draws a swipe-back gesture; the flag is kept for the
 * screens that turn it off.
 */
public class SlideBackUtil {

    public static boolean isNeedSlideBack = true;
}
