/*
 * Splits a second count into hours, minutes and seconds. The hour field appears only when nonzero,
 * and Locale.US keeps the digits ASCII.
 */
package com.dropbox.mfsdk.utils;

import java.util.Locale;

public class DateUtils {

    /**
     * A duration label: 65 gives "01:05", 3725 gives "1:02:05".
     */
    public static String formatSeconds(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
