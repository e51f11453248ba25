/*
 * Every lookup goes through Resources.getIdentifier against the app's own package, which returns 0
 * for an unknown name. getStringText then passes that 0 to getString, which throws
 * Resources.NotFoundException. The id getters simply return the 0.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name, so the SDK code needs no R class.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getStringText(Context context, String name) {
        return context.getResources().getString(getIdentifier(context, name, "string"));
    }
}
