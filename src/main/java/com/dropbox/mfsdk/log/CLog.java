package com.dropbox.mfsdk.log;

import android.util.Log;

public class CLog {

    public static String TAG = "MFSDK";

    public static synchronized void e(String log) {

    }

    /**
     * Uses the simple class name of object as the tag, so object must not be null.
     */
    public static void e(Object object, String log) {

        Log.e(object.getClass().getSimpleName(), log);
    }

    public static void d(String log) {

        Log.d(TAG, "" + log);
    }

    public static void d(String tag, String log) {

        Log.e(tag, "" + log);
    }

    public static void i(String log) {

    }

}
