/*
 * Detects whether the screen has a cutout and estimates the cutout and status bar heights in
 * pixels. Detection first asks the window's root insets for cutout rectangles, on API 28 and up.
 * If they give no answer, it falls back to one reflection-, property- or resource-based probe
 * chosen by Build.MANUFACTURER. hasNotch keeps its first answer in two static flags, so the
 * Activity passed on that first call decides the result for the whole process. getStatusBarHeight
 * keeps its result in a static field and calls getNotchHeight only to log it.
 */
package com.cydetix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

public class NotouchKit {


    /**
     * Holds the stored detection result; it means something only once hasExecuteNotch is true.
     */
    private static boolean isNotch = false;  //设置一个刘海的标记。只取一次判断
    /**
     * Set by the first hasNotch call and never reset, so every later call returns isNotch
     * unchanged, even when it gets a different Activity.
     */
    private static boolean hasExecuteNotch = false;  //设置是否已经执行过，已经执行过则不再执行一遍
    /**
     * Zero means not yet computed.
     */
    private static int statusBarHeight = 0;
    /**
     * Written by most branches of getNotchHeight on each call rather than read as a cache; it
     * starts at 0.
     */
    private static int notchHeight = 0;
    //华为刘海屏判断
    private static boolean hasNotchAtHuawei(Activity mactivity){
        // Loads a vendor utility class through the Activity's class loader and calls its static
        // no-argument method. On a device without that class, the exception is caught and false is
        // returned.
        boolean ret = false;
        try {
            ClassLoader cl = mactivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver argument is ignored; the cast unboxes the
            // returned Boolean.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }
    private static boolean hasNotchAtXiaoMi(Activity mactivity){
        // True only when the system property equals 1; a missing property reads as the default 0,
        // giving false.
        return 1 == getInt(mactivity,"ro.miui.notch");
    }
    private static int getInt(Activity mactivity,String key){
        int result = 0;
        // The property is read only for this one manufacturer; every other device gets 0 without
        // any reflection.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
            try {
                ClassLoader classLoader = mactivity.getClassLoader();
                @SuppressLint("PrivateApi")
                Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                // android.os.SystemProperties is a hidden platform class, so getInt(String, int)
                // is looked up by reflection, which is also why the lint suppression is there.
                Method getInt = systemProperties.getMethod("getInt", paramTypes);
                Object[] params = new Object[2];
                params[0] = key;
                // This default is what getInt returns when the key is not set.
                params[1] = 0;
                result = (Integer) getInt.invoke(systemProperties,params);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
    private static boolean hasNotchAtOPPO(Activity mactivity){
        // Reads a vendor system feature flag; it is false wherever that feature is not declared.
        return mactivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    private static int dp2px(Activity mactivity,int dp){
        // Converts using the display density and truncates the result: 24 dp at density 2.75 is 66
        // px, and 10 dp at density 1.5 is 15 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,mactivity.getResources().getDisplayMetrics());
    }
    private static boolean hasNotchVIVO(Activity mactivity){
        boolean ret = false;
        try {
            // If the class is absent, the exception lands in the catch and the method returns
            // false.
            Class cls = Class.forName("android.util.FtFeature");
            Method get = cls.getMethod("isFeatureSupport",int.class);
            ret = (boolean)get.invoke(cls,0x20);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     *  @description 判断三星屏是否有刘海
     *
     *  @param mactivity:
     *  @return boolean
     */
    private static boolean hasNotchSamsung(Activity mactivity) {
        // Any other manufacturer returns false before any resource lookup happens.
        if (!Build.MANUFACTURER.equalsIgnoreCase("samsung")) return false;
        try {
            int resourceId = 0;
            Resources resources = mactivity.getResources();
            // Looks up a framework string resource by name; getIdentifier returns 0 when it does
            // not exist, which leaves cutoutSpec null.
            resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String cutoutSpec = null;
            if (resourceId > 0 ) {
                cutoutSpec = resources.getString(resourceId);
            }
            // A resource that exists but holds an empty string counts as no cutout.
            return (cutoutSpec != null && (!TextUtils.isEmpty(cutoutSpec)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true as soon as the platform insets report at least one cutout rectangle. Otherwise
     * the answer comes from the single vendor probe whose name matches Build.MANUFACTURER
     * case-insensitively. An unmatched manufacturer gives false.
     */
    private static boolean isOtherBrandHasNotch(Activity appCompatActivity){
        boolean result = false;
        //获取view
        if(appCompatActivity != null && appCompatActivity.getWindow() != null){
            View decorView = appCompatActivity.getWindow().getDecorView();
        /*获取CutOut对象*/
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                // getRootWindowInsets is null until the decor view is attached to a window, so an
                // early call such as one in onCreate skips straight to the vendor probes.
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                // getDisplayCutout exists only from API 28, hence this second version check inside
                // the API 23 one.
                if ( windowInsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null){
                        List<Rect> rectList = cutout.getBoundingRects();
                        if (rectList != null && rectList.size() > 0){
                            return true;
                        }
                    }
                }
            }
        }

        // Reached when the insets are unavailable or show no cutout rectangles.
        String brand = Build.MANUFACTURER;
        if (null == brand || brand.length() == 0) return false;//判断设备无品牌
        if (brand.equalsIgnoreCase("HUAWEI")){//判断是否是华为
            result = hasNotchAtHuawei(appCompatActivity);
        }else if (brand.equalsIgnoreCase("xiaomi")){//判断是否是小米
            result = hasNotchAtXiaoMi(appCompatActivity);
        }else if (brand.equalsIgnoreCase("oppo")){//判断是否是OPPO
            result = hasNotchAtOPPO(appCompatActivity);
        }else if (brand.equalsIgnoreCase("vivo")){//判断是否是vivo
            result = hasNotchVIVO(appCompatActivity);
        } else if (brand.equalsIgnoreCase("samsung")) {//samsung判断
            result = hasNotchSamsung(appCompatActivity);
        }
        return result;
    }

    /**
     *  @description 判断设备有没有刘海屏/打孔屏，结果只计算一次
     *
     *  @param mactivity:
     *  @return boolean
     */
    public static boolean hasNotch(Activity mactivity){
        // Only the first call probes the device; its answer fixes the result for every later call.
        if(!hasExecuteNotch){
            isNotch = isOtherBrandHasNotch(mactivity);
            hasExecuteNotch = true;
        }
        return isNotch;
    }
    /*
    * 获取带刘海屏的设备刘海区域高度
    *
    * */
    private static int getNotchHeight(Activity mActivity) {
        String brand = Build.MANUFACTURER.toLowerCase();//获取手机品牌，转成小写
        // A device judged to have no cutout gets 0, and notchHeight is left as it was.
        if (hasNotch(mActivity) ) {//这句判断要带刘海屏
            if (brand.equalsIgnoreCase("xiaomi")) {
                // For this manufacturer, the cutout height is taken to be the system status bar
                // height.
                notchHeight = getSysStatusBarHeight(mActivity);
            } else if (brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honour")) {
                // Uses the size that the vendor utility reports; see getNotchSizeAtHuaWei.
                notchHeight = getNotchSizeAtHuaWei(mActivity);
            } else if (brand.equalsIgnoreCase("vivo")) {
                // Uses 32 dp scaled by density, for example 96 px at density 3.0.
                notchHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, mActivity.getResources().getDisplayMetrics());
            } else if (brand.equalsIgnoreCase("oppo")) {
                // Fixed pixel counts, not scaled by density.
                notchHeight = 80;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("smartisan")) {
                notchHeight = 82;
            } else {
                // Other manufacturers use the bottom edge of the first cutout rectangle, which
                // equals its height when the cutout touches the top edge: a rectangle from y=0 to
                // y=84 gives 84.
                if(mActivity != null && mActivity.getWindow() != null){
                    View decorView = mActivity.getWindow().getDecorView();
                /*获取CutOut对象*/
                    if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if ( (null != windowInsets) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                            DisplayCutout  displayCutout = windowInsets.getDisplayCutout();
                            if (null != displayCutout){
                                List<Rect> rectList = displayCutout.getBoundingRects();
                                if ((null != rectList) && (rectList.size() > 0) && (rectList.get(0) != null)){
                                    // Assigns and returns in one step, bypassing the shared return
                                    // below.
                                    return notchHeight = rectList.get(0).bottom;
                                }
                            }
                        }
                    }
                }
            }
            // When none of the fallback conditions hold, the value left by an earlier call is
            // returned, which is 0 at first.
            return notchHeight;
        }
        return 0;
    }
    /*
    * 获取系统的状态栏高度
    * */
    public static int getStatusBarHeight(Activity mActivity){
        // Runs the lookup once per process. getSysStatusBarHeight falls back to 24 dp, which keeps
        // the result above 0 on real densities, so the first call fills this field.
        if(statusBarHeight == 0){
            int sysBarHeight = getSysStatusBarHeight(mActivity);
            Debug.Info("通知栏高度:"+sysBarHeight);
            // getNotchHeight is called here only for this log line; its result does not affect the
            // height returned.
            Debug.Info("刘海屏高度:"+getNotchHeight(mActivity));
            statusBarHeight = sysBarHeight;
        }
        return statusBarHeight;
    }
    /*
    * 获取华为刘海屏高度
    * */
    private static  int getNotchSizeAtHuaWei(Activity mActivity){
        int ret = 0;
        try {
            ClassLoader cl = mActivity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Element 1 of the returned array is used as the cutout height; a null array leaves
            // the result at 0.
            int[] res = (int[]) get.invoke(HwNotchSizeUtil);
            if (res != null) {
                ret = res[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /*
    * 获取系统的状态栏高度
    * */
    private static int getSysStatusBarHeight(Activity mActivity) {
        int result = 0;
        Resources resources = mActivity.getResources();
        // Looks up the framework dimension by name; an id of 0 means the dimension is absent.
        int resourceId = resources.getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0){
            // getDimensionPixelSize gives whole pixels, so 24 dp at density 2.625 yields 63.
            result = resources.getDimensionPixelSize(resourceId);
        }
        // Without the dimension, the usual status bar height of 24dp is taken.
        if (result == 0){
            result = dp2px(mActivity, 24);
        }
        return result;
    }
}
