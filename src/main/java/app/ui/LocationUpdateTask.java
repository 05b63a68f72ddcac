/*
 * Runs the map report screen's location work, chosen by mode. Mode 0 loads the bundled map page
 * into the fragment's WebView, loads the report, stores a forwarding location listener on the
 * fragment and then posts mode 1 to the UI thread. Mode 1 registers that listener for network and
 * GPS updates, and any other mode unregisters it. Modes 1 and 2 both use the listener that mode 0
 * stored.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;

import app.session.LocationForwarder;
import androidx.core.content.ContextCompat;

public final class LocationUpdateTask implements Runnable {

    public final MapReportFragment owner;
    public final int mode;

    public LocationUpdateTask(MapReportFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            //int mode: 0
            case 0:
                MapReportFragment mapFragment = owner;
                mapFragment.webView.loadUrl("file:///android_asset/map/map-report-event.html");
                mapFragment.loadReport(mapFragment.report);

                // The listener is stored on the fragment so that the stop mode removes this same
                // instance.
                mapFragment.locationListener = new LocationForwarder(mapFragment, 2);
                Activity activity = mapFragment.activity;

                Runnable task = new LocationUpdateTask(mapFragment, 1);
                // This requestLocationUpdates overload, which takes no Looper argument, needs a
                // thread that has a Looper, and the UI thread has one.
                activity.runOnUiThread(task);
                break;

            //int mode: 1
            case 1:
                mapFragment = owner;
                activity = mapFragment.activity;

                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                String provider;

                // Only fine-location permission leads to registration here; with coarse permission
                // alone, no updates are requested. Each enabled provider reports at most every
                // 2000 ms with no minimum distance, so network and GPS are both registered when
                // both are on.
                if (ContextCompat.checkSelfPermission(mapFragment.activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    provider = LocationManager.NETWORK_PROVIDER;

                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, 2000, 0, mapFragment.locationListener);
                    }

                    provider = LocationManager.GPS_PROVIDER;
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, 2000, 0, mapFragment.locationListener);
                    }
                }

                break;

            //int mode: 2
            default:
                mapFragment = owner;
                activity = mapFragment.activity;

                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

                // Removal accepts either permission and skips a null listener, so stopping before
                // mode 0 has run does nothing.
                if (ContextCompat.checkSelfPermission(mapFragment.activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(mapFragment.activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

                    LocationListener locationListener = mapFragment.locationListener;
                    if (locationListener != null) {
                        locationManager.removeUpdates(locationListener);
                    }
                }
        }
    }
}
