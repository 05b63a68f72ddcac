package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import app.session.DistanceCallback;
import app.session.DistanceTracker;
import app.session.LocationForwarder;
import app.session.StandbyDistanceTracker;
import app.session.TrackingServiceBinder;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.config.TrackingModeStateType;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import state.StateKey;
import state.StateStore;

/**
 * The tracking service, bound and started by TrackingController while a mode wants tracking. Its
 * mode picks the tracker: DistanceTracker with GPS every second in
 * accurate mode, StandbyDistanceTracker otherwise; the tracker's flushes send locations to the
 * server.
 */
public class TrackingService extends Service {
    public static final Semaphore updateLock = new Semaphore(1);

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LinkedList<Location> recentLocations = new LinkedList<>();
    public PowerManager.WakeLock wakeLock;
    public boolean tracking;
    public Runnable timeoutTask;
    /** Takes the fixes the location manager delivers (to a forwarder, so this can be swapped). */
    public LocationListener locationListener;
    private LocationManager locationManager;
    private LocationForwarder forwarder;
    private DistanceCallback distanceTracker;
    private TrackingModeStateType mode;

    @Override
    public void onCreate() {
        super.onCreate();
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "evertrack:tracking");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationForwarder(this, 0);
        forwarder = new LocationForwarder(this, 1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshMode();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new TrackingServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        stopTracker();
        mode = null;
        super.onDestroy();
    }

    /** Takes up the controller's current mode: the old tracker is flushed and a new one started. */
    public void refreshMode() {
        TrackingModeStateType newMode = TrackingController.getCurrentMode();
        if (newMode == mode && distanceTracker != null) return;
        if (distanceTracker != null) distanceTracker.flushDistance();
        stopTracker();
        mode = newMode;
        if (mode == TrackingModeStateType.MODE_STOP || mode == TrackingModeStateType.MODE_PAUSE) return;
        distanceTracker = mode == TrackingModeStateType.MODE_ACCURATE
                ? new DistanceTracker(this) : new StandbyDistanceTracker(this);
        distanceTracker.onStart();
    }

    /** A changed interval: the tracker is built again with it. */
    public void notifyTrackingChanged() {
        mode = null;
        refreshMode();
    }

    private void stopTracker() {
        if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
        locationManager.removeUpdates(forwarder);
        if (wakeLock.isHeld()) wakeLock.release();
        tracking = false;
        distanceTracker = null;
    }

    public DistanceCallback getDistanceTracker() {
        return distanceTracker;
    }

    /** GPS every second in accurate mode, GPS and network at the battery-saving interval, else passive fixes. */
    public void startLocationUpdates() {
        locationManager.removeUpdates(forwarder);
        long interval = TrackingController.getConfiguredInterval(TrackingModeStateType.MODE_BATTERY_SAVING) * 1000L;
        switch (mode) {
            case MODE_ACCURATE:
                requestUpdates(LocationManager.GPS_PROVIDER, 1000);
                break;
            case MODE_BATTERY_SAVING:
                requestUpdates(LocationManager.GPS_PROVIDER, interval);
                requestUpdates(LocationManager.NETWORK_PROVIDER, interval);
                break;
            default:
                requestUpdates(LocationManager.PASSIVE_PROVIDER, 0);
        }
    }

    private void requestUpdates(String provider, long millis) {
        try {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, millis, 0, forwarder, Looper.getMainLooper());
            }
        } catch (SecurityException ignored) {
            // without the permission TrackingController stops tracking
        }
    }

    /** Re-arms the tracker's periodic flush. */
    public static void refresh(TrackingService service) {
        if (service.timeoutTask != null) service.handler.removeCallbacks(service.timeoutTask);
        service.distanceTracker.scheduleTimeout();
    }

    /** Before a flush: a mode the controller changed without telling the service is taken up. */
    public void updateState() {
        if (updateLock.tryAcquire()) {
            try {
                if (mode != null && TrackingController.currentMode != null && TrackingController.currentMode != mode) {
                    handler.post(this::refreshMode);
                }
            } finally {
                updateLock.release();
            }
        }
    }

    /** Sends the location to the server; once it is there it is the last sent location. */
    public static void deliverLocation(TrackingService service, Location location, long time) {
        ApiParams.sendLocation(location, time, String.valueOf(service.mode))
                .onSuccess(response -> StateStore.put(StateKey.LAST_SENT, location));
    }

    /** A move is plausible below 70 m/s (about 250 km/h) between the two fixes. */
    public static boolean isPlausibleMove(Location location, Location previous) {
        double seconds = Math.max(1, Math.abs(location.getTime() - previous.getTime()) / 1000.0);
        return location.distanceTo(previous) / seconds < 70;
    }
}
