/*
 * Buffers location fixes for subclasses, which decide in finish what to do with them. Fixes arrive
 * through onLocationChanged and are appended to a shared list under the collector's lock.
 */
package com.calvovio.evertrack;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects GPS fixes while tracking is accurate. TrackingController switches its updates on and
 * off and calls finish when they stop; the subclass decides what to do with the fixes.
 */
public abstract class LocationCollector implements LocationListener {
    public final LocationManager locationManager;
    /** True while GPS updates are requested for this collector. */
    public boolean active;
    /** Guarded by the collector itself. */
    public final List<Location> locations = new ArrayList<>();

    protected LocationCollector(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any reader of locations must hold this same lock, or it can see the list while a fix is
        // being appended.
        synchronized (this) {
            locations.add(location);
        }
    }

    public abstract void finish();
}
