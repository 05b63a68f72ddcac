/*
 * Sums driven distance from filtered location fixes and regularly flushes it into stored counters,
 * then delivers the newest fix to the tracking service. onLocation filters fixes and adds meters
 * under the object lock. scheduleTimeout posts a self-repeating task that runs flushDistance. Each
 * flush either delivers the last fix at once or starts a worker that waits up to a minute for one;
 * the pending flag lets a later flush stop that worker.
 */
package app.session;

import android.location.Location;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.service.TrackingService;

import common.DateFormats;

public final class DistanceTracker implements DistanceCallback {
    public final TrackingService service;
    public final int maxAccuracy;
    public final int intervalMillis;

    public Location previousLocation;
    public Location lastLocation;
    public int distanceMeters;
    public boolean pending;

    @Override
    public final void onStart() {
        TrackingService trackingService = this.service;
        if (!trackingService.wakeLock.isHeld()) {
            trackingService.wakeLock.acquire();
        }
        trackingService.tracking = true;
        trackingService.startLocationUpdates();
        TrackingService.refresh(trackingService);
    }

    @Override
    public final void reset() {
        this.lastLocation = null;
        TrackingService.refresh(this.service);
    }

    @Override
    public final void scheduleTimeout() {
        TrackingService trackingService = this.service;
        // The task re-posts itself after each flush, so flushes repeat every intervalMillis; the
        // latest task is kept in timeoutTask.
        trackingService.timeoutTask = () -> {
            flushDistance();
            scheduleTimeout();
        };
        trackingService.handler.postDelayed(trackingService.timeoutTask, this.intervalMillis);
    }

    @Override
    public final void flushDistance() {
        TrackingService trackingService = this.service;
        trackingService.updateState();
        Location location = this.lastLocation;
        double meters;
        synchronized (this) {
            // Read and cleared under the lock onLocation adds under, so no fix's meters are lost.
            meters = this.distanceMeters;
            this.distanceMeters = 0;
            if (meters > 0.0d) {
                // The same meters go into four counters, and the daily and monthly keys carry the
                // current day or month string. For example, 157 meters raise the lap, today's,
                // this month's and the total counter by 157 each.
                double lapMeters = CorvusApplication.prefs.getDistanceCounter("KEY_DISTANCE_COUNTER_LAST_LAP") + meters;
                CorvusApplication.prefs.setDistanceCounter("KEY_DISTANCE_COUNTER_LAST_LAP", lapMeters);
                String strToday = DateFormats.getCurrentDay();
                double dayMeters = CorvusApplication.prefs.getDistanceCounter("KEY_DISTANCE_COUNTER_DAILY___" + strToday) + meters;
                CorvusApplication.prefs.setDistanceCounter("KEY_DISTANCE_COUNTER_DAILY___" + strToday, dayMeters);
                String strThisMonth = DateFormats.getCurrentMonth();
                double monthMeters = CorvusApplication.prefs.getDistanceCounter("KEY_DISTANCE_COUNTER_MONTHLY___" + strThisMonth) + meters;
                CorvusApplication.prefs.setDistanceCounter("KEY_DISTANCE_COUNTER_MONTHLY___" + strThisMonth, monthMeters);
                double totalMeters = CorvusApplication.prefs.getDistanceCounter("KEY_DISTANCE_COUNTER_SUM") + meters;
                CorvusApplication.prefs.setDistanceCounter("KEY_DISTANCE_COUNTER_SUM", totalMeters);
            }
        }
        // With a fix, any waiting worker is cancelled and the fix is delivered stamped with the
        // current time; with none, a worker starts and waits for one.
        if (location != null) {
            cancelWorker();
            TrackingService.deliverLocation(this.service, location, System.currentTimeMillis());
        } else {
            startWorker();
        }
    }

    @Override
    public final synchronized void onLocation(Location location) {
        // Network fixes are ignored outright. GPS fixes with accuracy worse than maxAccuracy (400
        // m), such as 450 m, are dropped. Fixes from other providers pass this check whatever
        // their accuracy.
        if ("network".equalsIgnoreCase(location.getProvider())) {
            return;
        }
        if ("gps".equalsIgnoreCase(location.getProvider()) && location.getAccuracy() > this.maxAccuracy) {
            return;
        }
        Location previous = this.previousLocation;
        // A fix dropped as standing still or implausible leaves previousLocation in place. Slow
        // creep under 50 m per fix therefore adds nothing until the device is 50 m from that
        // anchor or moving faster than 5 m/s; the gap is then measured from the anchor.
        if (previous != null) {
            // nearly standing still: keep the previous fix with zero speed
            if (location.distanceTo(previous) < 50.0F && location.getSpeed() <= 5.0F) {
                (this.lastLocation = this.previousLocation).setSpeed(0.0F);
                return;
            }
            if (!TrackingService.isPlausibleMove(location, this.previousLocation)) {
                (this.lastLocation = this.previousLocation).setSpeed(0.0F);
                return;
            }
            float accuracy = location.getAccuracy();
            // Meters count only between two GPS fixes taken less than 10 minutes apart, with the
            // new fix accurate to 100 m. The running sum is truncated to whole meters on each add,
            // so 120 + 37.8 becomes 157.
            if (accuracy <= 100 && "gps".equalsIgnoreCase(this.previousLocation.getProvider())
                    && "gps".equalsIgnoreCase(location.getProvider())
                    && Math.abs(location.getTime() - this.previousLocation.getTime()) < 600000L) {
                this.distanceMeters = (int) (this.distanceMeters + location.distanceTo(this.previousLocation));
            }
        }
        this.previousLocation = location;
        this.lastLocation = location;
    }

    /**
     * Only one worker runs while pending is set. The thread sets pending itself, then checks
     * lastLocation once a second for 60 seconds. It stops early when a flush cancels it or a fix
     * is delivered, and it clears pending on timeout or interrupt.
     */
    public synchronized void startWorker() {
        if (this.pending) {
            return;
        }
        // Waits up to a minute for a fix and delivers it, unless a flush delivers one first.
        new Thread(() -> {
            synchronized (this) {
                this.pending = true;
            }
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                Location location;
                synchronized (this) {
                    if (!this.pending) return;
                    location = this.lastLocation;
                }
                if (location != null) {
                    cancelWorker();
                    TrackingService.deliverLocation(this.service, location, System.currentTimeMillis());
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            cancelWorker();
        }).start();
    }

    public synchronized void cancelWorker() {
        if (this.pending) {
            this.pending = false;
        }
    }

    public DistanceTracker(TrackingService trackingService) {
        this.service = trackingService;
        this.maxAccuracy = 400;
        // The configured accurate-mode interval is in seconds, so 30 gives 30000 ms between
        // flushes.
        this.intervalMillis = TrackingController.getConfiguredInterval(TrackingModeStateType.MODE_ACCURATE) * 1000;
        this.pending = false;
    }
}
