package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvovio.evertrack.CorvusApplication;

import util.AppUtils;

/** The trip service; the code gives it no trip handling beyond running. */
public class TripManagerService extends Service {
    /** True while TrackingController unbinds and binds the tracking services again. */
    public static boolean rebinding;

    /** A trip runs as long as this service runs. */
    public static boolean isTripRunning() {
        // The answer comes from checking whether the service is running, not from any stored trip
        // state.
        return AppUtils.isServiceRunning(CorvusApplication.appContext, TripManagerService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind.
        return null;
    }
}
