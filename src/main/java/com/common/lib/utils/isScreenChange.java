/*
 * Reads the activity's current configuration. Portrait, square and undefined orientations all give
 * false.
 */
package com.common.lib.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class isScreenChange {
    /** @return true in landscape */
    public static boolean isScreenChange(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
