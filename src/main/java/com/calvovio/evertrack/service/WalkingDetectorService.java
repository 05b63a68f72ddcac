package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.drivingdetector.LogBroadcaster;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Walking detection from activity recognition: ON_FOOT, WALKING or RUNNING means walking; STILL
 * or IN_VEHICLE ends it. A change re-runs the tracking decision (standby needs no walking).
 */
public class WalkingDetectorService extends Service {
    /**
     * Starts false and lives as long as the process; it is lost when the process dies.
     */
    public static boolean isWalking;

    /** Starts walking detection. */
    public static void start() {
        Context context = CorvusApplication.appContext;
        context.startService(new Intent(context, WalkingDetectorService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a recognition result, such as the one from start(), are ignored.
        if (intent != null && ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            LogBroadcaster.logEntry(this, "Walking detector: " + activity);
            int type = activity.getType();
            // Starts from the current state, so an unlisted type keeps it: ON_BICYCLE while
            // walking stays walking.
            boolean walking = isWalking;
            if (type == DetectedActivity.ON_FOOT || type == DetectedActivity.WALKING || type == DetectedActivity.RUNNING) {
                walking = true;
            } else if (type == DetectedActivity.STILL || type == DetectedActivity.IN_VEHICLE) {
                walking = false;
            }
            // Repeated results of the same kind cause no further tracking updates.
            if (walking != isWalking) {
                isWalking = walking;
                LogBroadcaster.logEntry(this, "Walking detector: " + (walking ? "walking" : "not walking"));
                TrackingController.updateTracking(null);
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
