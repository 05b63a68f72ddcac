// Stand-in for Firebase Analytics, which runs only with Google's build plugin and servers:
// logged events are printed to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Prints any name, unlike Firebase, which drops events whose names break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("Analytics", name + " " + params);
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static class Param {
        public static final String SUCCESS = "success";
        public static final String SCREEN_NAME = "screen_name";
    }
}
