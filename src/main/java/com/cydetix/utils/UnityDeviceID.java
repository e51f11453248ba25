/*
 * Wraps an Activity so that getUUID returns DeviceIdUtils.getDeviceId for it, including the stored
 * fallback.
 */
package com.cydetix.utils;

import android.app.Activity;

/**
 * 客户端日志用的设备 ID，与 DeviceIdUtils 同一来源。
 */
public class UnityDeviceID {
    private final Activity activity;

    public UnityDeviceID(Activity activity) {
        this.activity = activity;
    }

    public String getUUID() {
        return DeviceIdUtils.getDeviceId(activity);
    }
}
