package com.calvovio.evertrack.drivingdetector;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Driving detection from activity recognition; the detection itself is a later part. */
public class DrivingDetectorService extends Service {
    public static boolean isDriving;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
