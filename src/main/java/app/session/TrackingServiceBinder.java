/*
 * Binder that lets bound clients reach the running TrackingService through its public service
 * field.
 */
package app.session;

import android.os.Binder;

import com.calvovio.evertrack.service.TrackingService;

public final class TrackingServiceBinder extends Binder {
    public final TrackingService service;

    public TrackingServiceBinder(TrackingService trackingService) {
        this.service = trackingService;
    }
}
