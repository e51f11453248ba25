/*
 * Thin static logging facade: each level maps to the matching LOG method, and the Throwable
 * variants append Android's formatted stack trace to the text.
 */
package com.cydetix.utils;

import android.util.Log;

/**
 * SDK 日志入口。所有输出都交给 LOG（同一个 tag 和开关），不另起一个日志。
 */
public class Debug {

    public static void Log(String msg) {
        LOG.d(msg);
    }

    public static void Info(String msg) {
        LOG.i(msg);
    }

    public static void Error(String msg) {
        LOG.e(msg);
    }

    public static void Error(String msg, Throwable e) {
        LOG.e(msg + "\n" + Log.getStackTraceString(e));
    }

    public static void Exception(Throwable e) {
        LOG.e(Log.getStackTraceString(e));
    }
}
