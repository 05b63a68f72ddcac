/*
 * Keeps the bound tracking service's binder in TrackingController's static trackingServiceHolder
 * while connected, and sets it back to null when the connection drops.
 */
package com.calvovio.evertrack;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.session.TrackingServiceBinder;

public final class CorvusServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder ib) {
        TrackingController.trackingServiceHolder = (TrackingServiceBinder) ib;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        TrackingController.trackingServiceHolder = null;
    }
}
