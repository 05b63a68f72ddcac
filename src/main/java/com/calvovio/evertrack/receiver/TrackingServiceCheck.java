package com.calvovio.evertrack.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.service.TrackingService;

import util.AppUtils;

/**
 * Alarm, armed while tracking runs, that checks every 15 minutes that the tracking service still
 * runs and starts tracking again if it doesn't.
 */
public class TrackingServiceCheck extends BroadcastReceiver {

    public static void schedule(Context context) {
        // The alarm runs on the elapsed-realtime clock, so wall-clock changes don't shift it;
        // inexact repeating lets the system batch it, so the fifteen minutes are approximate, and
        // the first firing comes one interval after scheduling.
        long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, alarm(context));
    }

    /**
     * Cancelling works only because alarm() returns a pending intent equal to the scheduled one:
     * same request code 0 and the same explicit intent.
     */
    public static void cancel(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(context));
    }

    /**
     * With a user logged in and the service not running, tracking is worked out again;
     * updateTracking starts the service if the mode wants it.
     */
    public static void verify(Context context) {
        // With no user, nothing happens; a running service is taken as healthy without checking
        // its mode.
        if (UserSession.getCurrentUser() != null && !AppUtils.isServiceRunning(context, TrackingService.class)) {
            TrackingController.updateTracking(null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each firing does the same check that callers can run directly through verify.
        verify(context);
    }

    private static PendingIntent alarm(Context context) {
        // Request code 0, an explicit component and FLAG_UPDATE_CURRENT make every call yield a
        // matching pending intent.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, TrackingServiceCheck.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
