/*
 * Returns the window's usable width and height in pixels as a small JSON text, for example
 * {"width":1080,"height":2200}.
 */
package com.cydetix.utils;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowMetrics;

public class PhoneKit {
    public static String GetScreenHight(Activity activity){
        int width,height;
        // The strict > means only API 31 and above take the WindowMetrics path; API 30 uses
        // DisplayMetrics.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            // 去掉任何系统栏，获取精确宽高
            width = windowMetrics.getBounds().width() - insets.right - insets.left;
            // Bounds minus the system bar insets: a height of 2400 with 84 at the top and 63 at
            // the bottom gives 2253.
            height = windowMetrics.getBounds().height() - insets.bottom - insets.top;
            Debug.Info("去掉任何系统栏的宽度:"+width + ",去掉任何系统栏的高度:"+height);
        }else{
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // 获取屏幕宽度
            width = displayMetrics.widthPixels;
            // 获取屏幕高度
            height = displayMetrics.heightPixels;
            Debug.Info("width: "+width + ",height:"+height);
        }
        // Built by string concatenation; both values are ints, so nothing needs escaping.
        return "{"+"\"width\""+":"+width+",\"height\""+":"+height+"}";
    }
}
