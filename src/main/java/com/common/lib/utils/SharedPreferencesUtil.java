package com.common.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the float window's position.
 */
public class SharedPreferencesUtil {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("float_view", Context.MODE_PRIVATE);
    }

    /** @return the saved value, or -100 when none is saved */
    public static int getData(Context context, String key) {
        return preferences(context).getInt(key, -100);
    }

    public static void SaveData(Context context, int x, int y) {
        preferences(context).edit().putInt("x", x).putInt("y", y).apply();
    }
}
