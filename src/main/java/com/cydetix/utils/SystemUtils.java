/*
 * Gathers device facts into a SystemInfo holder: API level and release name from Build, an
 * identifier from DeviceIdUtils, brand plus model, and total memory from ActivityManager. The
 * memory figure is parsed back out of a locale-formatted size string and rounded up. Its unit is
 * whichever unit Formatter chose for that size, with no unit kept alongside it.
 */
package com.cydetix.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  @description 获取系统信息
 */
public class SystemUtils {

    /**
     * A plain mutable holder filled by getSystemInfo; each field stays null or 0 until its setter
     * is called.
     */
    public static class SystemInfo {

        /**
         * 当前手机SDK版本
         */
        private String deviceSDKVersionCode;

        /**
         * 手机Android系统版本
         */
        private String deviceSDKVersionName;

        /**
         * 设备IMEI编号
         */
        private String deviceIMEI;

        /**
         * 设备型号
         */
        private String deviceModel;

        /**
         * 存储大小
         */
        private int deviceStorage;

        public String getDeviceSDKVersionName() {
            return deviceSDKVersionName;
        }

        public void setDeviceSDKVersionName(String deviceSDKVersionName) {
            this.deviceSDKVersionName = deviceSDKVersionName;
        }

        public String getDeviceSDKVersionCode() {
            return deviceSDKVersionCode;
        }

        public void setDeviceSDKVersionCode(String deviceSDKVersionCode) {
            this.deviceSDKVersionCode = deviceSDKVersionCode;
        }

        public String getDeviceIMEI() {
            return deviceIMEI;
        }

        public void setDeviceIMEI(String deviceIMEI) {
            this.deviceIMEI = deviceIMEI;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public int getDeviceStorage() {
            return deviceStorage;
        }

        /**
         * Holds the whole number from dataSize, with no unit attached.
         */
        public void setDeviceStorage(int deviceStorage) {
            this.deviceStorage = deviceStorage;
        }
    }

    /**
     * @Method getSystemInfo
     * @Description 获取系统信息, 设备型号，存储大小，SDK版本，IMEI
     */
    public static SystemInfo getSystemInfo(Context context) {
        SystemInfo systemInfo = new SystemInfo();

        // Stores the value from DeviceIdUtils exactly as it is returned.
        String deviceIMEI = DeviceIdUtils.getDeviceId(context);


        // API level as text, for example 33 becomes "33".
        systemInfo.setDeviceSDKVersionCode(Build.VERSION.SDK_INT + "");
        systemInfo.setDeviceSDKVersionName(Build.VERSION.RELEASE);
        systemInfo.setDeviceIMEI(deviceIMEI);
        // Brand and model are joined by a single space.
        systemInfo.setDeviceModel(Build.BRAND + " " + Build.MODEL);
        systemInfo.setDeviceStorage(dataSize(context));

        return systemInfo;
    }

    /**
     * @Method dataSize
     * @Description 内存大小
     * @Params [context]
     */
    private static int dataSize(Context context) {

        // Fetches the activity service from the context on every call; nothing is cached.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        MemoryInfo mi = new MemoryInfo();

        am.getMemoryInfo(mi);

        // totalMem is the total memory accessible to the kernel, in bytes.
        long sizeLong = mi.totalMem;

        // Formatter picks both the unit and the locale's number style, so one size can come out as
        // "3.66 GB" or as "3,66 GB".
        String sizeStr = android.text.format.Formatter.formatFileSize(context, sizeLong);

        // A whole number or one with decimals after a dot or a comma (as the locale writes it)
        // matches. No match gives "0".
        Pattern pattern = Pattern.compile("\\d+([.,]\\d+)?");

        Matcher matcher = pattern.matcher(sizeStr);

        // The comma becomes a dot so that Float.parseFloat accepts the text: "3,66" turns into
        // 3.66.
        String result = matcher.find() ? matcher.group().replace(',', '.') : "0";

        // Rounded up: 3.66 and 3.20 become 4, while 12 and 12.00 stay 12.
        float ret = Float.parseFloat(result);
        return (int) Math.ceil(ret);
    }
}
