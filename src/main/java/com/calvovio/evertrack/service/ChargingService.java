package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Charging-state service, stopped at logout; nothing in the code gives it work. */
public class ChargingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
