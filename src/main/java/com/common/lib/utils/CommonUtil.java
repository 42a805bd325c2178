/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 10 dp at density 1.5
 * gives 15.
 */
package com.common.lib.utils;

import android.content.Context;

public class CommonUtil {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
