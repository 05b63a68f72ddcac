/*
 * Base of the low-power trackers. onLocation keeps only the newest location, and a self-rearming
 * timeout calls the subclass's flushDistance once per battery-saving interval. findLocation gives
 * that flush a position even before any location arrived, by asking each enabled provider for its
 * last known one.
 */
package app.session;

import android.location.Location;
import android.location.LocationManager;

import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.service.TrackingService;

/**
 * Tracker of the low-power modes: keeps the newest fix from the network and passive providers
 * and, every battery-saving interval, flushes it.
 */
public abstract class StandbyTrackerBase implements DistanceCallback {
    private final TrackingService service;
    private Location lastLocation;
    public boolean pending;
    /** When the current period started. */
    public long lastDeliveryTime = System.currentTimeMillis();

    protected StandbyTrackerBase(TrackingService service) {
        this.service = service;
    }

    @Override
    public void onStart() {
        service.tracking = true;
        service.startLocationUpdates();
        TrackingService.refresh(service);
    }

    @Override
    public void reset() {
        // After a reset, findLocation falls back to the providers until the next location arrives.
        lastLocation = null;
        TrackingService.refresh(service);
    }

    @Override
    public void scheduleTimeout() {
        // The task is kept on the service and re-posts itself after flushing, so flushes repeat
        // every interval for as long as it stays posted.
        service.timeoutTask = () -> {
            flushDistance();
            lastDeliveryTime = System.currentTimeMillis();
            scheduleTimeout();
        };
        // The interval is in seconds: 300 becomes 300000 ms, with the product computed as a long.
        service.handler.postDelayed(service.timeoutTask,
                TrackingController.getConfiguredInterval(TrackingModeStateType.MODE_BATTERY_SAVING) * 1000L);
    }

    @Override
    public synchronized void onLocation(Location location) {
        lastLocation = location;
    }

    /** The newest fix this tracker got, else the newest the location providers know. */
    public synchronized Location findLocation() {
        if (lastLocation != null) return lastLocation;
        LocationManager manager = (LocationManager) service.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Picks the newest by location time across enabled providers. A SecurityException ends
            // the search and returns what was found so far, possibly null.
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) best = known;
            }
        } catch (SecurityException ignored) {
        }
        return best;
    }

    public synchronized void cancelWorker() {
        pending = false;
    }
}
