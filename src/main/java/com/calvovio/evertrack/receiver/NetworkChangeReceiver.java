package com.calvovio.evertrack.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.helper.UserSession;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Connectivity changes. For the Wi-Fi pause, a change waits 30 s for confirmation:
 * TrackingController keeps its previous mode while pendingTimer runs and the change is not
 * confirmed, then works the mode out again.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {
    /** Runs while a change waits for confirmation; null when none is pending. */
    public static Timer pendingTimer;
    public static boolean stateConfirmed;

    @Override
    public void onReceive(Context context, Intent intent) {
        confirmWifiPause();
    }

    private static synchronized void confirmWifiPause() {
        if (UserSession.getCurrentUser() == null || !UserSession.getUserConfiguration().autoWifiModeEnabled) return;
        if (pendingTimer != null) pendingTimer.cancel();
        stateConfirmed = false;
        Timer timer = new Timer(true);
        pendingTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (NetworkChangeReceiver.class) {
                    if (pendingTimer != timer) return;
                    stateConfirmed = true;
                    pendingTimer = null;
                }
                new Handler(Looper.getMainLooper()).post(() -> TrackingController.updateTracking(null));
            }
        }, 30000);
    }
}
