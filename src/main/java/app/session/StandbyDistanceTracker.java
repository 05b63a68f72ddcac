/*
 * Standby variant of the flush: it does not sum meters. It finds a location, reports it to the
 * driving detector when that service's instance exists, clears the pending flag and delivers the
 * fix stamped with the stored lastDeliveryTime, not the current time.
 */
package app.session;

import android.location.Location;
import android.os.Build;
import android.os.PowerManager;

import com.calvovio.evertrack.drivingdetector.DrivingDetectorProcessService;
import com.calvovio.evertrack.service.TrackingService;

public final class StandbyDistanceTracker extends StandbyTrackerBase {
    public final TrackingService service;

    @Override // app.session.StandbyTrackerBase
    public final void flushDistance() {
        TrackingService trackingService = this.service;
        trackingService.updateState();
        Location location = findLocation();
        // The last sent location is used only when no fix was found and the device is in Doze on
        // API 23 or later. If there is still no location, the worker is cancelled and nothing is
        // delivered.
        if (location == null) {
            PowerManager powerManager = (PowerManager) this.service.getApplicationContext().getSystemService("power");
            if (Build.VERSION.SDK_INT >= 23 && powerManager.isDeviceIdleMode()) {
                location = LocationProvider.getLocation(LocationSource.LAST_SENT);
            }
        }
        if (location == null) {
            cancelWorker();
            return;
        }
        DrivingDetectorProcessService driverDetectorService = DrivingDetectorProcessService.instance;
        if (driverDetectorService != null) {
            driverDetectorService.reportLocation("standby", location);
        }
        synchronized (this) {
            if (this.pending) {
                this.pending = false;
            }
        }
        TrackingService.deliverLocation(this.service, location, this.lastDeliveryTime);
    }

    public StandbyDistanceTracker(TrackingService trackingService) {
        super(trackingService);
        this.service = trackingService;
    }
}
