/*
 * Static wrappers around android.util.Log. The tagged d and i write only while DEBUG is true,
 * while the tagged e and w and the untagged d always write.
 */
package com.dropbox.mfsdk.utils;

import android.util.Log;

public class SDKLogger {

    public static String TAG = "MFSDK";

    /**
     * Set by MF.setDebugLog; d(tag, log) and i(tag, log) write only while it is true.
     */
    public static boolean DEBUG;

    public static synchronized void e(String log) {

    }

    /**
     * Uses the object's simple class name as the tag, so a null object throws.
     */
    public static void e(Object object, String log) {

        Log.e(object.getClass().getSimpleName(), log);
    }

    public static void d(String log) {

        // Joining with "" turns a null message into the text "null".
        Log.d(TAG, "" + log);
    }

    public static void d(String tag, String log) {

        if (!DEBUG) return;
        Log.d(tag, "" + log);
    }

    public static void i(String log) {

    }

    public static void e(String tag, String log) {

        Log.e(tag, "" + log);
    }

    public static void i(String tag, String log) {

        if (!DEBUG) return;
        Log.i(tag, "" + log);
    }

    public static void w(String tag, String log) {

        Log.w(tag, "" + log);
    }

}
