package com.dorlalia.airConditioner.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记下 AP 配网的各个界面，配网成功后一起关闭。
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭记下的所有界面并清空列表。
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
