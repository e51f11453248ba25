/*
 * Application base class that exposes itself through a static instance set in onCreate and keeps a
 * duplicate-free list of the Activities passed to addActivity. exit finishes each recorded
 * Activity that is not already finishing, then empties the list.
 */
package com.cydetix.sdk;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏 Application 的基类：记录打开过的 Activity，exit 时全部关闭。
 */
public class ApplicationProxy extends Application {
    private static ApplicationProxy instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ApplicationProxy getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 关闭所有记录的 Activity（DefaultActivity 销毁时再结束进程）。
     */
    public void exit() {
        // Iterates over a copy, so changes to the list while Activities finish cannot break the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
