package com.calvovio.evertrack.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import app.broadcast.BroadcastManager;

import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.helper.UserSession;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hears the system's connectivity and location-provider changes for as long as the app runs and
 * passes them on the app's bus as NETWORK_CHANGE and GPS_PROVIDER_CHANGE (the main screen's status
 * bars listen). Also the state of a network change that waits for confirmation: TrackingController
 * keeps its previous mode while pendingTimer runs and the change is not confirmed.
 * For the Wi-Fi pause, a connectivity change is confirmed after 30 s and the mode is then worked
 * out again.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {
    /** Runs while a change waits for confirmation; null when none is pending. */
    public static Timer pendingTimer;
    /**
     * Starts false. It turns false again at each confirmed-eligible connectivity change, and only
     * the surviving timer sets it true.
     */
    public static boolean stateConfirmed;

    /**
     * Registered at run time on the given context, so it hears broadcasts only while that context
     * lives; each call registers another instance, and every change is then relayed once per
     * instance.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(new NetworkChangeReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than a providers change is treated as a connectivity change.
        boolean providers = LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction());
        BroadcastManager.getInstance(context).sendBroadcast(new Intent(providers ? "GPS_PROVIDER_CHANGE" : "NETWORK_CHANGE"));
        if (!providers) confirmWifiPause();
    }

    private static synchronized void confirmWifiPause() {
        // Without a user or with the auto Wi-Fi mode off, the timer state is left as it is, so an
        // already pending timer still fires.
        if (UserSession.getCurrentUser() == null || !UserSession.getUserConfiguration().autoWifiModeEnabled) return;
        // Cancelling the old timer makes a burst of changes confirm once, 30 s after the last one:
        // changes at 0 s and 10 s confirm at 40 s.
        if (pendingTimer != null) pendingTimer.cancel();
        stateConfirmed = false;
        // Each change gets its own daemon Timer thread, which does not keep the process alive.
        Timer timer = new Timer(true);
        pendingTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (NetworkChangeReceiver.class) {
                    // A task that was cancelled while already running finds a newer timer here and
                    // returns without confirming.
                    if (pendingTimer != timer) return;
                    stateConfirmed = true;
                    pendingTimer = null;
                }
                // The timer runs on its own thread, so updateTracking is handed to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(() -> TrackingController.updateTracking(null));
            }
        }, 30000);
    }
}
