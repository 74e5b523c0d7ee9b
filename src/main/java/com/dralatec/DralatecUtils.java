/*
 * Static helpers that pass a tag and message straight to Android's Log at debug and error levels.
 */
package com.dralatec;

import android.util.Log;

public final class DralatecUtils {

    private DralatecUtils() {
    }

    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }
}
