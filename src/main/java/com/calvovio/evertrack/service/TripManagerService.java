package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The trip service; its trip handling is a later part. */
public class TripManagerService extends Service {
    /** True while TrackingController unbinds and binds the tracking services again. */
    public static boolean rebinding;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
