/*
 * Listener for passive location fixes that records the GPS speed the driving detector reads.
 */
package com.calvovio.evertrack.drivingdetector;

import android.location.Location;
import android.location.LocationListener;

/** Passive fixes for the driving detector: it keeps the newest GPS speed. */
public final class GpsLocationListener implements LocationListener {
    public final GoogleClientService service;

    public GpsLocationListener(GoogleClientService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix without speed leaves the previous speed in place, so it may be older than the fix.
        if (location.hasSpeed()) {
            DrivingDetectorService.gpsSpeed = location.getSpeed();
        }
    }
}
