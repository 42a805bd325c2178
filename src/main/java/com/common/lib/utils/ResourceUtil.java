/*
 * Each getter fixes one resource type and passes the name to getIdentifier in the context's own
 * package. Lookup is by name, so any resource the SDK asks for must keep that name in the built
 * app.
 */
package com.common.lib.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app's package.
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    /**
     * Returns 0 when no resource of that name and type exists, and getString and similar calls
     * throw on 0.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
