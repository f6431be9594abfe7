package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's agent, which can't be had here: the app's calls to it
 * record nothing.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
