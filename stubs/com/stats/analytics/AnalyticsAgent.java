package com.stats.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the analytics SDK, which can't be had: it only logs the calls the game makes.
 */
public class AnalyticsAgent {

    public static void onResume(Context context) {
        Log.i("AnalyticsAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("AnalyticsAgent", "onPause " + context.getClass().getSimpleName());
    }
}
