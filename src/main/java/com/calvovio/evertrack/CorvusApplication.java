/*
 * Starts the app's shared services once per process in onCreate and exposes them as static fields:
 * context, preferences, issue reporter and database helper. All other code reads these fields, so
 * they are null until onCreate has run. It also builds the server base URL from a developer
 * setting.
 */
package com.calvovio.evertrack;

import android.app.Application;
import android.content.Context;

import com.calvovio.evertrack.helper.ApplicationUpdateHelper;
import com.calvovio.evertrack.preferences.PreferenceManager;
import com.calvovio.evertrack.receiver.NetworkChangeReceiver;

import issue.IssueReporter;

/**
 * The application: holds the process-wide context and the one PreferenceManager, which the code
 * reaches under several names.
 */
public class CorvusApplication extends Application {

    public static CorvusApplication instance;
    public static CorvusApplication application;
    public static Context context;
    public static Context appContext;
    public static boolean debugMode;

    public static PreferenceManager preferences;
    public static PreferenceManager prefs;
    public static PreferenceManager storage;
    public static PreferenceManager settings;
    public static PreferenceManager globalSettings;
    public static PreferenceManager distanceManager;
    /** The app's database (DispatchRunnable case 10). */
    public static android.database.sqlite.SQLiteOpenHelper dbHelper;
    /** One IssueReporter under the three names the code uses. */
    public static IssueReporter notificationManager;
    public static IssueReporter issueReporter;
    public static IssueReporter issueMonitor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        application = this;
        context = this;
        appContext = this;
        // The new handler is given the one installed before it, so that one stays reachable.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandlerWrapper(Thread.getDefaultUncaughtExceptionHandler()));
        // One instance under six names, so a value written through any of them is seen through all
        // of them.
        preferences = prefs = storage = settings = globalSettings = distanceManager = new PreferenceManager();
        // Built after the preferences because it takes their global shared preferences.
        notificationManager = issueReporter = issueMonitor = new IssueReporter(preferences.getGlobalSharedPreference());
        NetworkChangeReceiver.register(this);
        dbHelper = new DatabaseHelper(this);
        ApplicationUpdateHelper.scheduleVersionFileCheck();
    }

    /**
     * Scheme and host of the server chosen in the developer settings, with no trailing slash.
     */
    public static String getBaseUrl() {
        String server = globalSettings.globalGetString("developer-mode-server", "tracker.example");
        return server.contains("://") ? server : "https://" + server;
    }
}
