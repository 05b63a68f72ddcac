package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Doze-mode service, stopped at logout; its work is a later part. */
public class DozeChangedService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
