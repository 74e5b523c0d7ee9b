/*
 * Logs info and debug messages under one fixed tag, so all ad tracing can be filtered together.
 */
package ru.pelraro.android.mytarget;

import android.util.Log;

public final class Tracer {
    private static final String TAG = "AdTracer";

    private Tracer() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
