/*
 * Delegates to Utils.dip2px, so both give the same rounded pixels.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

public class ConvertUtils {

    public static int dp2px(Context context, float dpValue) {
        return Utils.dip2px(context, dpValue);
    }
}
