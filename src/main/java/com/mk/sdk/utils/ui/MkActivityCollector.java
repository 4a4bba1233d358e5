/*
 * Keeps a static list of registered activities so that finishAll can close them all in one call;
 * callers pair addActivity with removeActivity.
 */
package com.mk.sdk.utils.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 自己页面的集合，登录成功等时机统一关闭。游戏的 Activity 不放入这里。
 */
public class MkActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有还没有关闭的页面，然后清空集合。
     */
    public static void finishAll() {
        // Iterating a copy keeps the loop valid if finishing an activity removes it from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
