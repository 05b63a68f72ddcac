package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/** Temperature-sensor reading; the reading itself is a later part. */
public class TemperatureService extends Service {
    public static boolean enabled;
    /** The running service, if any; the settings restart its report when the interval changes. */
    public static TemperatureService instance;
    public Handler handler;
    /** The periodic report, posted on handler every intervalSensorReport seconds. */
    public Runnable reportRunnable;

    public void reportTemperature() {
    }

    public static void setEnabled(boolean enabled) {
        TemperatureService.enabled = enabled;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
