package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Walking detection from activity recognition; the detection itself is a later part. */
public class WalkingDetectorService extends Service {
    public static boolean isWalking;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
