package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.session.TrackingServiceBinder;

/**
 * The tracking service, bound and started by TrackingController while a mode wants tracking. Its
 * location engine is a later part; refreshMode is where it takes up a new mode in place.
 */
public class TrackingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new TrackingServiceBinder(this);
    }

    public void refreshMode() {
    }
}
