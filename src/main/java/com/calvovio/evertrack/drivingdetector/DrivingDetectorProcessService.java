package com.calvovio.evertrack.drivingdetector;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started and stopped with the tracking service; its driving-detection work is a later part. */
public class DrivingDetectorProcessService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
