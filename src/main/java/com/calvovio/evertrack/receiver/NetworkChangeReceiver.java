package com.calvovio.evertrack.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import app.broadcast.BroadcastManager;

import java.util.Timer;

/**
 * Hears the system's connectivity and location-provider changes for as long as the app runs and
 * passes them on the app's bus as NETWORK_CHANGE and GPS_PROVIDER_CHANGE (the main screen's status
 * bars listen). Also the state of a network change that waits for confirmation: TrackingController
 * keeps its previous mode while pendingTimer runs and the change is not confirmed.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {
    /** Runs while a change waits for confirmation; null when none is pending. */
    public static Timer pendingTimer;
    public static boolean stateConfirmed;

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(new NetworkChangeReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean providers = LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction());
        BroadcastManager.getInstance(context).sendBroadcast(new Intent(providers ? "GPS_PROVIDER_CHANGE" : "NETWORK_CHANGE"));
    }
}
