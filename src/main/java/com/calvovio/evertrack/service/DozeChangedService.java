package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import app.task.DispatchRunnable;

/**
 * Runs from the main screen until logout and logs each doze start and stop as a record
 * (DispatchRunnable kind 3).
 */
public class DozeChangedService extends Service {

    /**
     * An inner class, so getSystemService and getApplicationContext refer to this service.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read from PowerManager at receipt, since the broadcast only signals
            // that it changed.
            boolean idle = ((PowerManager) getSystemService(POWER_SERVICE)).isDeviceIdleMode();
            // A new thread for each change keeps the work off the main thread.
            new Thread(new DispatchRunnable(3, getApplicationContext(), idle ? "start" : "stop")).start();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreate; without it the receiver would
        // leak past the service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
