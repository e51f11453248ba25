/*
 * Returns ANDROID_ID unless it is empty or equals one rejected constant. Otherwise it reads a
 * random 32-character hex ID from private preferences, creating and storing it on first use, so
 * later calls return the same value.
 */
package com.cydetix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备 ID：优先 ANDROID_ID；取不到（或是已知的无效值）时用一个随机 ID，生成一次后保存下来一直使用。
 */
public class DeviceIdUtils {
    private static final String PREFS = "device_id";
    private static final String KEY = "uuid";

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings also falls through to the stored ID, because isEmpty treats null as
        // empty.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
