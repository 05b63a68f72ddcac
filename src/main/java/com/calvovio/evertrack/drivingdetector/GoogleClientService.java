/*
 * Runs a started Android service that feeds activity recognition and passive location data to the
 * driving and walking detectors. onCreate builds the detector intents and registers local
 * receivers for GPS speed requests and log entries. It then asks Play services to deliver activity
 * results every 10 seconds to the nested ActivityDetecting service. ActivityDetecting copies each
 * result's extras into the static detector intents and starts both detectors with them, so it
 * relies on onCreate having set those statics. onDestroy undoes each registration, using a
 * PendingIntent built the same way as in onCreate, then stops both detectors.
 */
package com.calvovio.evertrack.drivingdetector;

import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.logging.Logger;
import com.calvovio.evertrack.service.WalkingDetectorService;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Properties;

public class GoogleClientService extends Service {
    /**
     * Static so the nested ActivityDetecting service, a separate instance, can reach the intent
     * built in onCreate; null until then.
     */
    private static Intent drivingDetectorIntent;
    private static Intent walkingDetectorIntent;
    private ActivityRecognitionClient activityClient;
    private Intent activityDetectingIntent;
    private LocationListener locationListener;
    private LocationManager locationManager;
    public static final int defaultFlags = 0;
    private GpsSpeedReceiver gpsSpeedReceiver;

    /**
     * Any local GET_GPS_SPEED broadcast triggers DrivingDetectorService.updateGpsSpeed; the
     * intent's contents are ignored.
     */
    private class GpsSpeedReceiver extends BroadcastReceiver {
        private GpsSpeedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DrivingDetectorService.updateGpsSpeed();
        }
    }

    /**
     * Logs each LOG_ENTRY "entry" extra and, when the private preference drivingdetectorlogstate
     * is true, re-broadcasts a formatted copy as SHOW_LOG_ENTRY. Logger failures are swallowed so
     * the re-broadcast still runs.
     */
    private BroadcastReceiver logEntryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("entry");
            try {
                Logger.info("DrivingDetector - " + msg);
            } catch (Exception e) {
            }
            if (CorvusApplication.settings.getPrivateSharedPreference().getBoolean("drivingdetectorlogstate", false)) {
                msg = LogBroadcaster.formatLogEntry(msg);
                Properties extras = new Properties();
                extras.put("entry", msg);
                LogBroadcaster.broadcast(context, "com.calvovio.evertrack.drivingdetector.event.SHOW_LOG_ENTRY", extras);
            }
        }
    };

    public static class ActivityDetecting extends IntentService {
        public ActivityDetecting() {
            super("ActivityDetecting");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            if (intent != null) {
                try {
                    Logger.debug("ActivityDetecting - onHandleIntent(" + ActivityRecognitionResult.extractResult(intent) + ")");
                    // A detector starts only if onCreate has set its intent. The same shared
                    // intent is reused for every result, so putExtras adds to the extras already
                    // on it and replaces those with the same keys.
                    if (drivingDetectorIntent != null) {
                        drivingDetectorIntent.putExtras(intent);
                        CorvusApplication.appContext.startService(drivingDetectorIntent);
                    }
                    if (walkingDetectorIntent != null) {
                        walkingDetectorIntent.putExtras(intent);
                        CorvusApplication.appContext.startService(walkingDetectorIntent);
                    }
                } catch (Exception e) {
                    // Exceptions are recorded rather than thrown, so one failing result does not
                    // stop handling of later ones.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("ActivityDetecting - onCreate");
        activityDetectingIntent = new Intent(this, ActivityDetecting.class);
        drivingDetectorIntent = new Intent(this, DrivingDetectorService.class);
        walkingDetectorIntent = new Intent(this, WalkingDetectorService.class);
        // Initialized here, before activity updates are requested, so the first result cannot
        // reach DrivingDetectorService first.
        DrivingDetectorService.initialize();
        locationListener = new GpsLocationListener(this);

        try {
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            }
            // The passive provider only receives fixes that other requesters trigger; updates come
            // at most every 2000 ms and after 10 m of movement.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 2000, 10, locationListener);
            }
        } catch (java.lang.SecurityException ex) {
            Log.e("CalvoVio", ex.toString());
        }
        IntentFilter speedFilter = new IntentFilter();
        speedFilter.addAction("com.calvovio.evertrack.drivingdetector.event.GET_GPS_SPEED");
        gpsSpeedReceiver = new GpsSpeedReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsSpeedReceiver, speedFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(logEntryReceiver, new IntentFilter("com.calvovio.evertrack.drivingdetector.event.LOG_ENTRY"));
        activityClient = ActivityRecognition.getClient(this);
        // Results arrive about every 10000 ms. FLAG_MUTABLE lets Play services attach the result
        // extras to the delivered intent.
        activityClient.requestActivityUpdates(10000, PendingIntent.getService(this, 1, activityDetectingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
                .addOnSuccessListener(unused -> Logger.debug("ActivityDetecting - activity updates requested"))
                .addOnFailureListener(e -> FirebaseCrashlytics.getInstance().recordException(e));

    }

    @Override
    public void onDestroy() {
        Logger.debug("ActivityDetecting - onDestroy");
        if (gpsSpeedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsSpeedReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logEntryReceiver);

        // Request code 1 and the same intent make this match the PendingIntent from onCreate, so
        // the existing registration is the one removed.
        activityClient.removeActivityUpdates(PendingIntent.getService(this, 1, activityDetectingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        try {
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationManager = null;
            locationListener = null;
            // Runs before both detector services are stopped; an exception anywhere in this block
            // is recorded and skips the remaining steps.
            DrivingDetectorService.shutdown(this);
            stopService(drivingDetectorIntent);
            stopService(walkingDetectorIntent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("ActivityDetecting - onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed; the start
        // intent itself is not used.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start and
        // stop.
        return null;
    }
}
