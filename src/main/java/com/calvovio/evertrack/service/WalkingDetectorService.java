package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvovio.evertrack.CorvusApplication;

/** Walking detection from activity recognition; the detection itself is a later part. */
public class WalkingDetectorService extends Service {
    public static boolean isWalking;

    /** Starts walking detection. */
    public static void start() {
        Context context = CorvusApplication.appContext;
        context.startService(new Intent(context, WalkingDetectorService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
