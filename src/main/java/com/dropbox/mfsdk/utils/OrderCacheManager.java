package com.dropbox.mfsdk.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.entry.OrderCache;

/**
 * Keeps each pending order as JSON in private preferences, under a key such as "Google" + product id.
 */
public class OrderCacheManager {

    private static final String PREFS = "mf_order_cache";

    /**
     * The cached order for this key, or null when there is none.
     */
    public static OrderCache readOrderInfo(Context context, String key) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : JSON.parseObject(json, OrderCache.class);
    }

    public static void writeOrderInfo(Context context, String key, OrderCache orderCache) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, JSON.toJSONString(orderCache)).commit();
    }

    public static void removeOrderInfo(Context context, String key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
