/*
 * Keeps one process-wide Motion in static fields guarded by LOCK, alongside a sticky Android
 * service. On creation the service registers a receiver for tracking pause, stop and
 * battery-saving broadcasts. On destruction it unregisters that receiver and stops any active
 * motion. handleLastAbortedMotion reloads a trip saved under "current_trip", closes it with the
 * last GPS fix, and hands it to the next Motion that getOrStartMotion creates.
 */
package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.util.Logger;
import com.calvovio.evertrack.util.Utils;
import com.crashlytics.android.Crashlytics;

public class MotionService extends Service {

    /**
     * Trip passed to the next Motion created; every getOrStartMotion call clears it, even when an
     * existing Motion is reused.
     */
    private static Trip currentTrip = null;

    private static Motion currentMotion = null;
    /**
     * Static, so it is shared by every service instance; onCreate registers it and onDestroy
     * unregisters it.
     */
    private static BroadcastReceiver trackingReceiver = new TrackingReceiver();

    final static Object LOCK = new Object();

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvovio.evertrack.BROADCAST_TRACKING_PAUSE");
        intentFilter.addAction("com.calvovio.evertrack.BROADCAST_TRACKING_STOP");
        intentFilter.addAction("com.calvovio.evertrack.BROADCAST_TRACKING_BATTERY_SAVING");
        registerReceiver(trackingReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate and registers the receiver again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        synchronized (LOCK) {
            unregisterReceiver(trackingReceiver);

            if (isMotionActive()) getOrStartMotion().stop();
        }
    }

    public static Motion getOrStartMotion() {
        synchronized (LOCK) {
            // A new Motion is built only when none exists or the last one finished.
            if (currentMotion == null || currentMotion.isFinished()) {
                currentMotion = new Motion(System.currentTimeMillis(), currentTrip);
            }

            currentTrip = null;

            return currentMotion;
        }
    }

    public static boolean isMotionActive() {
        synchronized (LOCK) {
            return currentMotion != null && !currentMotion.isFinished() ? true : false;
        }
    }

    public static void handleLastAbortedMotion() {
        synchronized (LOCK) {
            currentTrip = CorvusApplication.storage.loadObject("current_trip", Trip.class);

            if (currentTrip != null) {
                Logger.log("MotionService - handleLastAbortedMotion()");

                Location lastKnownLocation = LocationProvider.getLocation(LocationSource.LAST_GPS);

                // Without a last GPS fix, the loaded trip stays in currentTrip and goes to the
                // next Motion started.
                if (lastKnownLocation != null) {
                    currentTrip.endLocation = lastKnownLocation;
                    currentTrip.endTime = Utils.currentTime();
                    currentTrip.endDistance = CorvusApplication.distanceManager.getDistanceCounter("KEY_DISTANCE_COUNTER_SUM");

                    // Trip started more than five minutes ago
                    if (currentTrip.startTime <= (System.currentTimeMillis() - 300000L)) {
                        getOrStartMotion().finish();
                    } else {
                        getOrStartMotion();
                    }
                }
            }
        }
    }

    static void processTripInBackground(Trip trip) {
        try {
            // Exceptions from creating or starting the thread are reported to Crashlytics, not
            // thrown to the caller.
            new Thread(new TripRunnable(trip)).start();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
