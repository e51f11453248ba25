/*
 * Runs only on API 26. If the Activity's theme is translucent or floating, reflection sets the
 * screenOrientation of its private ActivityInfo to unspecified. Any exception goes to Debug, and
 * the orientation then stays as declared.
 */
package com.cydetix.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Android 8.0 上半透明/浮动窗口的 Activity 固定了方向会抛出
 * "Only fullscreen opaque activities can request orientation"。
 * 在 super.onCreate 之前调用：这种情况下把方向改成不指定。
 */
public class ActivityHook {

    public static void hookOrientation(Activity activity) {
        // This is an exact match, so API 27 and every other level return immediately.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        try {
            TypedArray ta = activity.getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
            // Either attribute being true is enough, and an absent attribute reads as false.
            boolean translucent = ta.getBoolean(0, false) || ta.getBoolean(1, false);
            ta.recycle();
            if (!translucent) {
                return;
            }
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }
}
