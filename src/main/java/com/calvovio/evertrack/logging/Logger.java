package com.calvovio.evertrack.logging;

import android.util.Log;

/** The app's log. */
public final class Logger {
    private static final String TAG = "EverTrack";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
