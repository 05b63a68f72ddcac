/*
 * Decides the tracking mode from the user's role, GPS state and permissions, user settings, Wi-Fi
 * and activity detection, then starts, pauses, stops or refreshes the tracking service to match.
 * updateTracking is the central entry point. It recomputes the mode, compares mode and reason with
 * those left by the previous call, acts only on a change, and then saves them as the new previous
 * values. determineTrackingMode sets trackingReason as a side effect, so the reason read elsewhere
 * comes from the latest evaluation. Binding state is kept in trackingServiceHolder and the shared
 * serviceConnection.
 */
package com.calvovio.evertrack;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import broadcast.LocalBroadcaster;
import callback.TrackingCallback;
import androidx.core.content.ContextCompat;
import issue.DeviceConfig;
import format.DurationFormatter;
import permission.PermissionHelper;
import state.StateKey;
import state.StateStore;
import app.session.TrackingServiceBinder;
import ui.BuildFlags;
import util.AppUtils;

import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.drivingdetector.DrivingDetectorProcessService;
import com.calvovio.evertrack.drivingdetector.DrivingDetectorService;
import com.calvovio.evertrack.helper.BluetoothHelper;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;
import com.calvovio.evertrack.model.UserConfiguration;
import com.calvovio.evertrack.notification.NotificationTrackingIssueDetected;
import com.calvovio.evertrack.receiver.NetworkChangeReceiver;
import com.calvovio.evertrack.receiver.TrackingServiceCheck;
import com.calvovio.evertrack.service.FixedNotificationService;
import com.calvovio.evertrack.service.TrackingService;
import com.calvovio.evertrack.service.TripManagerService;
import com.calvovio.evertrack.service.WalkingDetectorService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles mode switches like moving across an invisible threshold. Starts and stops Tracking service
 * depending on situation.
 */
public abstract class TrackingController {

    /**
     * currentMode and trackingReason hold the latest evaluation. lastMode and lastReason are what
     * updateTracking saved at the end of its previous run, and they are used to detect changes.
     */
    public static TrackingModeStateType currentMode;
    public static TrackingModeStateType lastMode;
    public static AccuracyMode trackingReason;
    public static AccuracyMode lastReason;

    /**
     * Checked by updateTracking to choose between refreshing the running service and rebinding.
     * unbindTrackingServices sets it back to null.
     */
    public static TrackingServiceBinder trackingServiceHolder;
    public static final CorvusServiceConnection serviceConnection = new CorvusServiceConnection();
    /**
     * GPS collectors that notifyTrackingChanged switches on in accurate mode and off in every
     * other mode.
     */
    public static final ArrayList<LocationCollector> listeners = new ArrayList<>();

    /** The screens' form of the callback: told whether the update went through. */
    public interface TrackingControllerUpdateListenter extends TrackingCallback {
        void onDone(boolean success);

        @Override
        default void onResult(boolean success) {
            onDone(success);
        }
    }


    /**
     * Synchronized on the class, like the start, pause and stop methods, so mode switches cannot
     * interleave. startTracking may call back into this method on the same thread, which the
     * reentrant monitor allows.
     */
    public static synchronized void updateTracking(final TrackingCallback callback) {

        final CorvusApplication ctx = CorvusApplication.instance;
        final TrackingModeStateType newMode = determineTrackingMode();
        currentMode = newMode;

        boolean modeChanged = TrackingController.lastMode != currentMode;
        boolean reasonChanged = TrackingController.lastReason != trackingReason;

        // If the service is not running while the mode calls for tracking, both flags are forced.
        // For example, when MODE_STANDBY is unchanged from the last call but the service has gone,
        // this branch starts it again and refreshes the notification.
        if (!AppUtils.isServiceRunning(ctx, TrackingService.class)
                && !TrackingModeStateType.MODE_PAUSE.equals(currentMode)
                && !TrackingModeStateType.MODE_STOP.equals(currentMode)) {
            // Automatic start
            modeChanged = true;
            reasonChanged = true;
        }

        if (modeChanged) {
            if (currentMode == TrackingModeStateType.MODE_STOP) {
                stopTracking(ctx, callback);
            } else if (currentMode == TrackingModeStateType.MODE_PAUSE) {
                pauseTracking(ctx, callback);
            } else {
                // The service is already running in a tracking mode. Its TrackingServiceCheck
                // schedule is renewed, and then the bound service refreshes its own mode. If no
                // binding is held, the services are unbound and bound again instead.
                if (AppUtils.isServiceRunning(ctx, TrackingService.class)) {
                    TrackingServiceCheck.cancel(ctx);
                    TrackingServiceCheck.schedule(ctx);
                    if (trackingServiceHolder != null) {
                        trackingServiceHolder.service.refreshMode();
                    } else {
                        // The rebinding flag is raised only for the length of the unbind and bind
                        // pair.
                        TripManagerService.rebinding = true;
                        unbindTrackingServices();
                        bindTrackingServices();
                        TripManagerService.rebinding = false;
                    }
                    if (callback != null) { callback.onResult(true); }
                } else {
                    startTracking(ctx, callback);
                }
            }
        } else {
            // An unchanged mode still reports success, so the caller gets an answer without any
            // service work.
            if (callback != null) { callback.onResult(true); }
        }

        if (reasonChanged) {
            FixedNotificationService.update();
            notifyTrackingChanged();
        }

        // These are saved only after acting. Anything called above still sees the previous
        // lastMode, and the next call compares against the mode now in effect.
        TrackingController.lastReason = trackingReason;
        TrackingController.lastMode = currentMode;
    }


    /**
     * Shows or withdraws the tracking-issue notification, then re-evaluates tracking. With no
     * user, or a dispatcher, it returns early and updateTracking is not called.
     */
    public static void reportTrackingIssues() {
        User user = UserSession.getCurrentUser();
        if (user == null || user.isDispatcher()) return;
        // Activity errors count only when the preference is on, their notification is not
        // suppressed, and at least one of the monitor's three error flags is set.
        boolean activityProblem = CorvusApplication.preferences.globalGetBoolean("show_activity_errors", false)
                && !CorvusApplication.notificationManager.isSuppressed("1_activity_problem_detected")
                && (ActivityErrorMonitor.instance.transitionError || ActivityErrorMonitor.instance.tripError
                        || ActivityErrorMonitor.instance.stepError);

        boolean trackingIssue = !canTrack() || activityProblem;
        // Permissions are checked only when no issue has been found yet, and only on Android 12 or
        // later.
        if (!trackingIssue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Bluetooth scanning needs its own runtime permission from Android 12 on
            String[] permissions = BluetoothHelper.isScanRequired()
                    ? new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION"}
                    : new String[]{"android.permission.ACCESS_FINE_LOCATION"};
            for (String permission : permissions) {
                // Any permission not reported as granted counts as a tracking issue.
                if (ContextCompat.checkSelfPermission(CorvusApplication.instance, permission) != PackageManager.PERMISSION_GRANTED) {
                    trackingIssue = true;
                    break;
                }
            }
        }

        if (trackingIssue) {
            // The notification is registered only for active users, and only once. An inactive
            // user with an issue gets neither a new notification nor the removal of an existing
            // one.
            if (user.isActive()) {
                TrackedTask notification = new NotificationTrackingIssueDetected();
                if(!notification.isRegistered())
                    TaskRegistry.register(notification);
            }
        } else {
            TaskRegistry.removeAll(NotificationTrackingIssueDetected.class);
        }

        // This runs in both branches, so a change found here also moves the service.
        updateTracking(null);
    }

    /**
     * The order of the checks sets their priority: dispatcher means stop, then GPS off or missing
     * permissions means stop, then the user's stop or accurate setting, then Wi-Fi pause, then a
     * pending network change keeps the last mode, then driving, then standby or battery saving.
     * For example, a user set to MODE_ACCURATE stays accurate on Wi-Fi, because that setting is
     * checked first.
     */
    public static TrackingModeStateType determineTrackingMode() {
        User user = UserSession.getCurrentUser();
        if (user != null && user.isDispatcher()) {
            trackingReason = AccuracyMode.STOPPED_BY_USER;
            return TrackingModeStateType.MODE_STOP;
        }

        HashMap flags = PermissionHelper.getRequiredPermissions();
        LocationManager lm = (LocationManager) CorvusApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || PermissionHelper.hasMissingPermissions(CorvusApplication.instance, flags)) {
            trackingReason = AccuracyMode.STOPPED_PERMISSIONS_MISSING;
            return TrackingModeStateType.MODE_STOP;
        }

        TrackingModeStateType setupMode = UserSession.getUserConfiguration().trackingMode;

        if (setupMode == TrackingModeStateType.MODE_STOP) {
            trackingReason = AccuracyMode.STOPPED_BY_USER;
            return setupMode;
        } else if (setupMode == TrackingModeStateType.MODE_ACCURATE) {
            trackingReason = AccuracyMode.ACCURATE_FORCED;
            return setupMode;
        }

        // A Wi-Fi pause needs a connected Wi-Fi network and either a confirmed network state or no
        // pending timer. Any exception from the lookup is ignored, and evaluation goes on to the
        // next checks.
        if (UserSession.getUserConfiguration().autoWifiModeEnabled) {
            try {
                ConnectivityManager connected = (ConnectivityManager) CorvusApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo;
                networkInfo = connected.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && (NetworkChangeReceiver.stateConfirmed || NetworkChangeReceiver.pendingTimer == null)) {
                        trackingReason = AccuracyMode.PAUSED_BY_WIFI;
                        return TrackingModeStateType.MODE_PAUSE;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // This path returns lastMode without setting trackingReason, so the reason from the
        // earlier evaluation is kept. With no lastMode, evaluation falls through to the checks
        // below.
        if (NetworkChangeReceiver.pendingTimer != null && !NetworkChangeReceiver.stateConfirmed) {
            if (lastMode != null) {
                // keep the previous mode while the network change is not confirmed
                return lastMode;
            }
        }

        if (UserSession.getUserConfiguration().autoDetectingModeEnabled && DrivingDetectorService.isDriving) {
            trackingReason = AccuracyMode.ACCURATE_DRIVING;
            return TrackingModeStateType.MODE_ACCURATE;
        }

        // Standby needs a stored LAST_SENT value and no walking detected. Walking, or no LAST_SENT
        // at all, gives battery saving.
        if (StateStore.get(StateKey.LAST_SENT) != null && !WalkingDetectorService.isWalking) {
            trackingReason = AccuracyMode.STANDBY;
            return TrackingModeStateType.MODE_STANDBY;
        } else {
            trackingReason = AccuracyMode.BATTERY_SAVER_DEFAULT;
            return TrackingModeStateType.MODE_BATTERY_SAVING;
        }
    }

    /**
     * Evaluates only when no mode is held yet, which also sets trackingReason. After that it
     * returns the held value until updateTracking recomputes it.
     */
    public static TrackingModeStateType getCurrentMode() {
        if (currentMode == null) {
            currentMode = determineTrackingMode();
        }
        return currentMode;
    }

    /**
     * Battery saving always gives 90 and any other non-accurate mode gives 0. For accurate mode
     * the configured interval maps by range: up to 180 gives -1, 190 to 600 gives 90, 610 to 900
     * gives 180, 910 to 1800 gives 300, and 1810 to 86400 gives 600. Values in the gaps, such as
     * 185 or 605, and values above 86400 keep the default of 90. For example, an interval of 700
     * gives 180.
     */
    public static int getSendInterval(TrackingModeStateType trackingMode) {
        int secons = 0;

        UserConfiguration conf = UserSession.getUserConfiguration();
        if (trackingMode == TrackingModeStateType.MODE_BATTERY_SAVING) {
            secons = 90;
        } else if (trackingMode == TrackingModeStateType.MODE_ACCURATE) {
            int interval = conf.intervalAccurate;
            secons = 90;
            if (interval <= 180) {
                secons = -1;  // no waiting time
            } else if (interval >= 190 && interval <= 600) {
                secons = 90;
            } else if (interval >= 610 && interval <= 900) {
                secons = 180;
            } else if (interval >= 910 && interval <= 1800) {
                secons = 300;
            } else if (interval >= 1810 && interval <= 86400) {
                secons = 600;
            }
        }

        return secons;
    }



    /**
     * Returns the user's configured interval for battery saving or accurate mode, and 0 for every
     * other mode.
     */
    public static int getConfiguredInterval(TrackingModeStateType trackingMode) {
        int secons = 0;

        UserConfiguration conf = UserSession.getUserConfiguration();
        if (trackingMode == TrackingModeStateType.MODE_BATTERY_SAVING) {
            secons = conf.intervalBatterySaving;
        } else if (trackingMode == TrackingModeStateType.MODE_ACCURATE) {
            secons = conf.intervalAccurate;
        }

        return secons;
    }


    /**
     * Cancels the TrackingServiceCheck schedule, stops and unbinds the services and reports the
     * pause. The callback gets true without waiting for that report. Unlike stopTracking, the
     * messaging topic subscription is left in place.
     */
    public static synchronized void pauseTracking(CorvusApplication ctx, final TrackingCallback callback) {
        TrackingServiceCheck.cancel(ctx);

        unbindTrackingServices();
        DurationFormatter.reportState(ctx, "pause", null);
        if (callback != null) callback.onResult(true);

        FixedNotificationService.update();
    }

    /**
     * Broadcasts first, then updates the listeners. Entering accurate mode clears a listener's
     * buffered locations under its lock and requests GPS fixes every 1000 ms with no minimum
     * distance on the main looper, but only if GPS is enabled; the listener is marked active
     * either way. Leaving accurate mode removes the updates and finishes the listener. The active
     * flag keeps repeated calls from registering or finishing the same listener twice.
     */
    public static void notifyTrackingChanged() {

        // Send a local broadcast about the tracking change
        Intent intent = new Intent("INTENT_TRACKING_CHANGED");
        LocalBroadcaster bm = LocalBroadcaster.getInstance(CorvusApplication.instance);
        bm.send(intent);

        // switch GPS updates of the listeners on or off
        TrackingModeStateType newMode = currentMode;
        for (LocationCollector listener : listeners) {
            LocationManager lm = listener.locationManager;
            if (newMode == TrackingModeStateType.MODE_ACCURATE) {
                if (!listener.active) {
                    listener.active = true;
                    synchronized (listener) {
                        listener.locations.clear();
                    }
                    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        listener.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
                    }
                }
            } else {
                if (listener.active) {
                    listener.active = false;
                    lm.removeUpdates(listener);
                    listener.finish();
                }
            }
        }
    }

    /**
     * With missing permissions, the callback gets false and the TrackingServiceCheck schedule is
     * left cancelled. Otherwise the schedule is renewed before the services are bound.
     */
    public static synchronized void startTracking(CorvusApplication app, final TrackingCallback callback) {
        TrackingServiceCheck.cancel(app);
        if (PermissionHelper.hasMissingPermissions(app, PermissionHelper.getRequiredPermissions())) {
            if (callback != null) callback.onResult(false);
        } else {
            TrackingServiceCheck.schedule(app);

            try {
                // Blocks the calling thread for 200 ms while still holding the class monitor.
                if (AppUtils.isServiceRunning(app, TrackingService.class))
                    Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }

            if (getCurrentMode() == null) {
                updateTracking(null);
            } else {
                DurationFormatter.reportState(app, "start", null);

                bindTrackingServices();

                if (callback != null) callback.onResult(true);
                try {
                    // The callback has already been told of success, and a failure to subscribe is
                    // swallowed so it cannot interrupt the start.
                    FirebaseMessaging.getInstance().subscribeToTopic("tracked-user");
                } catch (Exception ignored) {
                }

                FixedNotificationService.update();
            }
        }
    }


    /**
     * The service is both bound and started, so stopping it later needs stopService as well as
     * unbindService. Nothing happens while BuildFlags.isRestricted() is true, and failures
     * go to Crashlytics instead of propagating.
     */
    public static void bindTrackingServices() {
        try {
            if (!BuildFlags.isRestricted()) {
                Context mContext = CorvusApplication.instance;
                Intent serviceIntent = new Intent(mContext, TrackingService.class);
                mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                mContext.startService(serviceIntent);
                mContext.startService(new Intent(mContext, DrivingDetectorProcessService.class));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Both services are stopped first, and then they are unbound only if a binding is held. The
     * holder is cleared at the end of the try block, so an exception on the way leaves it set and
     * is only recorded to Crashlytics.
     */
    public static void unbindTrackingServices() {
        try {
            Context mContext = CorvusApplication.instance;
            mContext.stopService(new Intent(mContext, TrackingService.class));
            mContext.stopService(new Intent(mContext, DrivingDetectorProcessService.class));
            if (trackingServiceHolder != null) {
                mContext.unbindService(serviceConnection);
            }
            trackingServiceHolder = null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Unsubscribes from the topic first, ignoring errors, then cancels the TrackingServiceCheck
     * schedule and stops the services. Unlike pause, the callback does not get a fixed true. It
     * gets whatever result the state report passes to its lambda.
     */
    public static synchronized void stopTracking(CorvusApplication app, final TrackingCallback callback) {
        // Unsubscribe from firebase
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("tracked-user");
        } catch (Exception ignored) {
        }

        TrackingServiceCheck.cancel(app);
        unbindTrackingServices();
        DurationFormatter.reportState(app, "stop", success -> {
            if (callback != null) callback.onResult(success);
        });

        FixedNotificationService.update();
    }

    /**
     * All five conditions must hold. The auto-reset condition passes when its notification is
     * suppressed or autoResetStatus is -1, 1 or 2; any other status fails it. The battery
     * condition passes below Android 6, when the ignore preference is set, or when the app is
     * exempt from optimisation.
     */
    public static boolean canTrack() {
        Context ctx = CorvusApplication.instance;

        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean missingPermissions = PermissionHelper.hasMissingPermissions(ctx, PermissionHelper.getRequiredPermissions());
        boolean locationProviderEnabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // canScheduleExactAlarms exists only from Android 12, so the version check short-circuits
        // before the call on older devices.
        boolean canScheduleExactAlarms = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
        boolean disableLocationServices = CorvusApplication.notificationManager.isSuppressed("permissions_auto_reset")
                || DeviceConfig.autoResetStatus == -1 || DeviceConfig.autoResetStatus == 1 || DeviceConfig.autoResetStatus == 2;
        boolean disableBatteryOptimisation = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || CorvusApplication.notificationManager.sharedPreferences.getBoolean("ignore_battery_opt_notification", false)
                || ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(ctx.getPackageName());

        return locationProviderEnabled && !missingPermissions && disableLocationServices && disableBatteryOptimisation && canScheduleExactAlarms;
    }

    /**
     * Calling getCurrentMode may trigger a first evaluation. Accurate mode with a reason other
     * than forced or driving, or any mode not listed, gives an empty string.
     */
    public static String getModeDescription() {
        TrackingModeStateType newMode = TrackingController.getCurrentMode();
        if (newMode == TrackingModeStateType.MODE_STANDBY) {
            return "Standby (Waiting for Activity...)";
        } else if (newMode == TrackingModeStateType.MODE_STOP) {
            return "Tracking Stopped";
        } else if (newMode == TrackingModeStateType.MODE_BATTERY_SAVING) {
            return "On Foot (Walking)";
        } else if (newMode == TrackingModeStateType.MODE_PAUSE) {
            return "Tracking Paused (Wifi)";
        } else if (newMode == TrackingModeStateType.MODE_ACCURATE) {
            if (TrackingController.trackingReason == AccuracyMode.ACCURATE_FORCED) {
                return "In Vehicle (Forced)";
            } else if (TrackingController.trackingReason == AccuracyMode.ACCURATE_DRIVING) {
                return "In Vehicle";
            }
        }

        return "";
    }

    /**
     * Maps modes to localized strings in the same way as getModeDescription, but returns null
     * rather than an empty string when no case matches.
     */
    public static String getModeReportingCause() {
        TrackingModeStateType newMode = TrackingController.getCurrentMode();
        if (newMode == TrackingModeStateType.MODE_STANDBY) {
            return CorvusApplication.instance.getString(R.string.reporting_cause_standby);
        } else if (newMode == TrackingModeStateType.MODE_STOP) {
            return CorvusApplication.instance.getString(R.string.reporting_cause_stop);
        } else if (newMode == TrackingModeStateType.MODE_BATTERY_SAVING) {
            return CorvusApplication.instance.getString(R.string.reporting_cause_walking);
        } else if (newMode == TrackingModeStateType.MODE_PAUSE) {
            return CorvusApplication.instance.getString(R.string.reporting_cause_pause);
        } else if (newMode == TrackingModeStateType.MODE_ACCURATE) {
            if (TrackingController.trackingReason == AccuracyMode.ACCURATE_FORCED) {
                return CorvusApplication.instance.getString(R.string.reporting_cause_forced);
            } else if (TrackingController.trackingReason == AccuracyMode.ACCURATE_DRIVING) {
                return CorvusApplication.instance.getString(R.string.reporting_cause_driving);
            }
        }
        return null;
    }

}
