/*
 * Contract between TrackingService and the tracker of the current mode: it is started once, fed
 * each location through onLocation, flushed on every armed timeout, and cleared by reset.
 */
package app.session;

import android.location.Location;

/** What TrackingService asks of the tracker its mode picked: fixes in, distance and locations out. */
public interface DistanceCallback {
    void onStart();

    void reset();

    /** Arms the next periodic flush. */
    void scheduleTimeout();

    /** Adds the gathered distance to the counters and delivers the current location. */
    void flushDistance();

    void onLocation(Location location);
}
