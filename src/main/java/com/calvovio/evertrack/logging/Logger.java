/*
 * Writes log messages to the system log under one tag and appends them, with their date and time,
 * to one file. info always writes to both. debug writes to the file only when the developer log
 * level setting is "debug".
 */
package com.calvovio.evertrack.logging;

import android.util.Log;

import com.calvovio.evertrack.CorvusApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: the system log, and each line with its time in files/calvoVio/log/evertrack.log,
 * the folder whose .log files the bug report uploads (UserSession.uploadDeviceLogs).
 */
public final class Logger {
    private static final String TAG = "EverTrack";

    public static void info(String message) {
        Log.i(TAG, message);
        write(message);
    }

    /** Written to the file only while the developer setting Log level is "debug". */
    public static void debug(String message) {
        Log.d(TAG, message);
        // The setting is read on every call, so a change takes effect at once; any other value,
        // including the default "normal", keeps debug lines out of the file.
        if ("debug".equals(CorvusApplication.globalSettings.globalGetString("developer-mode-loglevel", "normal"))) {
            write(message);
        }
    }

    /**
     * Synchronized so lines from different threads don't interleave; mkdirs does nothing once the
     * folder exists, and true opens the file for appending.
     */
    private static synchronized void write(String message) {
        File folder = new File(CorvusApplication.context.getFilesDir(), "calvoVio/log");
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, "evertrack.log"), true)) {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + message + "\n");
        } catch (IOException e) {
            // A failed write goes only to the system log; the caller never sees the error.
            Log.w(TAG, "log file not written", e);
        }
    }
}
