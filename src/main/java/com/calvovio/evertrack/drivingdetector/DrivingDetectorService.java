/*
 * Keeps the app-wide driving flag and the newest GPS speed in static fields. Activity recognition
 * results arrive in onStartCommand. Only a change of the driving flag re-runs
 * TrackingController.updateTracking, so repeated results of the same activity cost nothing.
 * initialize resets both fields, and shutdown clears a set driving flag and re-runs the tracking
 * decision.
 */
package com.calvovio.evertrack.drivingdetector;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.logging.Logger;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Driving detection from activity recognition: a result whose most probable activity is
 * IN_VEHICLE means driving; STILL, ON_FOOT, WALKING or RUNNING ends it. A change re-runs the
 * tracking decision, which goes accurate while driving.
 */
public class DrivingDetectorService extends Service {
    public static boolean isDriving;
    /** The newest GPS speed (m/s) of the passive fixes. */
    public static float gpsSpeed;

    /**
     * Resets the driving flag and speed without re-running the tracking decision.
     */
    public static void initialize() {
        isDriving = false;
        gpsSpeed = 0;
    }

    /**
     * If the service stops while the flag is set, tracking must not stay in driving mode, so the
     * flag is cleared and the tracking decision re-run.
     */
    public static void shutdown(Context context) {
        if (isDriving) {
            isDriving = false;
            TrackingController.updateTracking(null);
        }
    }

    /**
     * Only logs the current values at debug level.
     */
    public static void updateGpsSpeed() {
        Logger.debug("DrivingDetector - GPS speed " + gpsSpeed + " m/s, driving: " + isDriving);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            LogBroadcaster.logEntry(this, "Driving detector: " + activity);
            int type = activity.getType();
            // Starts from the current state, so types matched by neither test (for example TILTING
            // or UNKNOWN) leave it unchanged.
            boolean driving = isDriving;
            if (type == DetectedActivity.IN_VEHICLE) {
                driving = true;
            } else if (type == DetectedActivity.STILL || type == DetectedActivity.ON_FOOT
                    || type == DetectedActivity.WALKING || type == DetectedActivity.RUNNING) {
                driving = false;
            }
            // For example, two IN_VEHICLE results in a row update tracking once; a following
            // WALKING clears the flag and updates it again.
            if (driving != isDriving) {
                isDriving = driving;
                LogBroadcaster.logEntry(this, "Driving detector: " + (driving ? "driving" : "not driving"));
                TrackingController.updateTracking(null);
            }
        }
        // The system does not restart the service on its own after killing it; only new results
        // start it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
