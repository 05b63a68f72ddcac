/*
 * Builds the driving detector's log output. formatLogEntry prefixes an entry with the time of day.
 * broadcast turns string properties into extras on a local broadcast. logEntry sends one entry
 * under the LOG_ENTRY action with the text in the "entry" extra.
 */
package com.calvovio.evertrack.drivingdetector;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/** Passes the driving detector's log entries to whoever shows them. */
public final class LogBroadcaster {

    /** The entry with the time of day in front. */
    public static String formatLogEntry(String entry) {
        // Uses 24-hour time with Locale.US so the digits stay ASCII, e.g. "14:05:09 entry".
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + entry;
    }

    /** A local broadcast with the given action and the properties as string extras. */
    public static void broadcast(Context context, String action, Properties extras) {
        Intent intent = new Intent(action);
        // stringPropertyNames lists only entries whose key and value are both strings, so other
        // entries are left out of the intent.
        for (String name : extras.stringPropertyNames()) {
            intent.putExtra(name, extras.getProperty(name));
        }
        // Local broadcasts stay inside the app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** A detector's entry (LOG_ENTRY): GoogleClientService logs it and shows it in the Info Console. */
    public static void logEntry(Context context, String entry) {
        Properties extras = new Properties();
        extras.put("entry", entry);
        broadcast(context, "com.calvovio.evertrack.drivingdetector.event.LOG_ENTRY", extras);
    }
}
