package com.dropbox.mfsdk.utils;

import android.content.Context;

public class AndroidUtil {

    /**
     * The text of the string resource with this name.
     */
    public static String getStringResource(Context context, String name) {
        return ResourceUtils.getStringText(context, name);
    }
}
