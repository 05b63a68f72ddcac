/*
 * Routes location callbacks to one of three targets chosen by mode. In mode 0 the target is the
 * tracking service: the fix's time is repaired, a missing speed is filled in from a recent fix,
 * and the fix is recorded and passed to the service's DistanceTracker. Mode 1 forwards every
 * callback to the service's own locationListener. Any other mode passes only fixes to a
 * LocationReceiver and ignores provider and status events.
 */
package app.session;

import android.content.ComponentCallbacks;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.calvovio.evertrack.service.TrackingService;

import java.util.Iterator;
import java.util.LinkedList;

import app.ui.LocationReceiver;

public final class LocationForwarder implements LocationListener {
    public final int mode;
    public final ComponentCallbacks target;

    public LocationForwarder(ComponentCallbacks target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onLocationChanged(Location location) {
        ComponentCallbacks componentCallbacks = this.target;
        // The target is cast according to mode, so the mode and target given to the constructor
        // must match or the cast throws ClassCastException.
        switch (this.mode) {
            case 0:
                TrackingService trackingService = (TrackingService) componentCallbacks;
                LinkedList recentLocations = trackingService.recentLocations;
                long originalTime = location.getTime();
                long correctedTime = location.getTime();
                // times before 2019 are moved forward by 1024 GPS weeks (week number rollover)
                if (correctedTime > 0 && correctedTime < 1546300800000L) {
                    correctedTime += 619315200000L;
                    location.setTime(correctedTime);
                }
                // Entries whose time is more than 30 seconds before now are dropped from the
                // recent list before it is searched.
                Iterator it = recentLocations.iterator();
                long threshold = System.currentTimeMillis() - 30000;
                while (it.hasNext()) {
                    if (((Location) it.next()).getTime() < threshold) {
                        it.remove();
                    }
                }
                // A fix without speed is never added to the list, so only measured speeds are
                // borrowed. The search runs from the newest entry backwards: with [A has speed and
                // bearing, B has speed only], B is skipped and A's speed is used. With no match,
                // the fix stays without speed.
                if (!location.hasSpeed()) {
                    // borrow the speed of the newest recent fix that has both speed and bearing
                    Location locationWithSpeed = null;
                    int size = recentLocations.size();
                    while (size > 0) {
                        Location candidate = (Location) recentLocations.get(size - 1);
                        if (candidate.hasSpeed() && candidate.hasBearing()) {
                            locationWithSpeed = candidate;
                            break;
                        }
                        size--;
                    }
                    if (locationWithSpeed != null) {
                        String.format("TrackingService - onLocationChanged() - override speed value for location, originalTime: %1s, speed: %2s, %3s", Long.valueOf(originalTime), Float.valueOf(locationWithSpeed.getSpeed()), location);
                        location.setSpeed(locationWithSpeed.getSpeed());
                    }
                } else if (location.hasSpeed()) {
                    recentLocations.add(location);
                }
                // Speed is settled before the fix is recorded and handed to the distance tracker,
                // whose standstill check reads getSpeed.
                LocationProvider.recordLocation(location);
                trackingService.getDistanceTracker().onLocation(location);
                String.format("TrackingService - onLocationChanged() - originalTime: %1s, correctedTime: %2s, %3s", Long.valueOf(originalTime), Long.valueOf(correctedTime), location);
                break;
            case 1:
                ((TrackingService) componentCallbacks).locationListener.onLocationChanged(location);
                break;
            default:
                ((LocationReceiver) componentCallbacks).onLocation(location);
                break;
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                ((TrackingService) this.target).locationListener.onProviderDisabled(provider);
                break;
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                ((TrackingService) this.target).locationListener.onProviderEnabled(provider);
                break;
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                ((TrackingService) this.target).locationListener.onStatusChanged(provider, status, extras);
                break;
        }
    }

    private final void logInfo(String str) {
    }

    private final void logError(String str) {
    }

    private final void logStop(String str) {
    }

    private final void logStart(String str) {
    }

    private final void logStatusUpdate(String str, int i, Bundle bundle) {
    }

    private final void logStatusChange(String str, int i, Bundle bundle) {
    }
}
