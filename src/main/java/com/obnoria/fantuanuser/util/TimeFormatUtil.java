/*
 * Formats a Date as text with a pattern.
 */
package com.obnoria.fantuanuser.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date to text.
 */
public class TimeFormatUtil {

    /**
     * Formats date with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd".
     */
    public static String date2string(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call, because instances are not safe to share
        // between threads. The device locale decides month and day names.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
