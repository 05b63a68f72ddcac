package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Temperature-sensor reading; the reading itself is a later part. */
public class TemperatureService extends Service {
    public static boolean enabled;

    public static void setEnabled(boolean enabled) {
        TemperatureService.enabled = enabled;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
