/*
 * Reads a cached location from the system without requesting a new one.
 */
package app.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/** Location helpers. */
public class LocationUtils {
    /** The last known GPS fix, else the last network fix; null without location permission. */
    public static Location getLastLocation(Context context) {
        // Either permission is enough; null is returned only when both are missing.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // GPS is preferred when it has a cached location. The network fallback may itself be null,
        // so callers must handle null even when permission is granted.
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
