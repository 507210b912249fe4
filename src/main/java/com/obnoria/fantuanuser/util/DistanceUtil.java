/*
 * Formats a metre distance as a short label for a list row.
 */
package com.obnoria.fantuanuser.util;

import java.util.Locale;

/**
 * Distance labels for shop rows.
 */
public class DistanceUtil {

    /**
     * distance is in metres: below 1000 it shows whole metres ("850m"), from 1000 on kilometres
     * with one decimal ("1.2km").
     */
    public static String getFormatDistance(double distance) {
        if (distance < 1000) {
            // The cast cuts off the decimals rather than rounding, so 999.9 gives "999m".
            return String.format(Locale.getDefault(), "%dm", (int) distance);
        }
        // For example 1234 gives "1.2km". The decimal separator follows the device locale, so some
        // locales show "1,2km".
        return String.format(Locale.getDefault(), "%.1fkm", distance / 1000);
    }
}
