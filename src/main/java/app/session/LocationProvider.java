/*
 * Keeps the last recorded location in a static field guarded by the class lock, while the last
 * sent one is read from StateStore.
 */
package app.session;

import android.location.Location;

import state.StateKey;
import state.StateStore;

/** The last known locations of this process: the last fix recorded and the last one sent. */
public final class LocationProvider {
    private static Location lastGps;

    public static synchronized void recordLocation(Location location) {
        lastGps = location;
    }

    public static synchronized Location getLocation(LocationSource source) {
        // The LAST_GPS answer is null until recordLocation first runs.
        return source == LocationSource.LAST_SENT ? (Location) StateStore.get(StateKey.LAST_SENT) : lastGps;
    }
}
