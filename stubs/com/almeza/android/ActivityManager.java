package com.almeza.android;

import android.app.Activity;

/**
 * Stand-in for the game framework's ActivityManager: holds the game's current activity, which the
 * host sets.
 */
public class ActivityManager {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        ActivityManager.activity = activity;
    }
}
