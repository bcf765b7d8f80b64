package com.base.util;

import android.content.Context;

/**
 * Looks resources up by name in the app that hosts the SDK, so the SDK needs no R class of its own.
 */
public class ResourceUtil {
    /**
     * @return the id of the named resource, or 0 when the app has none.
     */
    public static int getIdByReflection(Context context, String defType, String name) {
        // Looked up by name, which is slower than a generated R field. Keep such calls out of
        // tight loops.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static String getResourceString(Context context, String name) {
        // A missing name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getIdByReflection(context, "string", name));
    }
}
