/*
 * One callback per location; MapReportFragment implements it to move its map.
 */
package app.ui;

import android.location.Location;

/** Takes the fixes a LocationForwarder passes on. */
public interface LocationReceiver {
    void onLocation(Location location);
}
