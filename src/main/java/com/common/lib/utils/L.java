/*
 * Writes debug messages to logcat under the tag CommonLib.
 */
package com.common.lib.utils;

import android.util.Log;

public class L {
    public static void d(String msg) {
        Log.d("CommonLib", msg);
    }
}
