/*
 * Service tied to tracking: creating it starts GoogleClientService and destroying it stops that
 * service. The static instance is set for exactly that span and is null otherwise.
 */
package com.calvovio.evertrack.drivingdetector;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.calvovio.evertrack.logging.Logger;

/**
 * Runs with the tracking service: it keeps the activity-recognition client (GoogleClientService)
 * running while tracking runs, and hears the locations the standby tracker finds.
 */
public class DrivingDetectorProcessService extends Service {
    /**
     * Null whenever the service isn't running, so callers must check before use.
     */
    public static DrivingDetectorProcessService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startService(new Intent(this, GoogleClientService.class));
    }

    @Override
    public void onDestroy() {
        stopService(new Intent(this, GoogleClientService.class));
        instance = null;
        super.onDestroy();
    }

    /**
     * Only writes a debug log line.
     */
    public void reportLocation(String source, Location location) {
        Logger.debug("DrivingDetector - " + source + " location " + location);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service, never bound.
        return null;
    }
}
