package com.calvovio.evertrack.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.SensorRegistry;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.Sensor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Temperature reading: while it runs, the selected sensor's latest reading goes to the server
 * every intervalSensorReport seconds.
 */
public class TemperatureService extends Service {
    /**
     * Holds the last value passed to setEnabled; onDestroy does not change it.
     */
    public static boolean enabled;
    /** The running service, if any; the settings restart its report when the interval changes. */
    public static TemperatureService instance;

    public Handler handler;
    public Runnable reportRunnable;

    /** Starts or stops the service. */
    public static void setEnabled(boolean enabled) {
        // The flag is set before the service is started or stopped.
        TemperatureService.enabled = enabled;
        Intent intent = new Intent(CorvusApplication.appContext, TemperatureService.class);
        if (enabled) {
            // Starting an already running service does not run onCreate again, so the report chain
            // is not duplicated.
            CorvusApplication.appContext.startService(intent);
        } else {
            CorvusApplication.appContext.stopService(intent);
        }
    }

    /**
     * Downloads the registered sensors when forced or when the stored ones are older than a minute
     * ("registered-sensors-update" = 0 forces it too), stores them by lowercased uniqueID as
     * "registered-sensors-objects", then runs callback on the main thread.
     */
    public static void requestSensors(boolean force, Runnable callback) {
        // Throttle: if the last download was at t, a call at t + 30 s returns at once and its
        // callback never runs.
        long now = System.currentTimeMillis();
        if (!force && now - CorvusApplication.preferences.getLong("registered-sensors-update", 0L) < 60000) {
            return;
        }
        // The timestamp is written before the request, so a failed download also blocks retries
        // for a minute.
        CorvusApplication.preferences.setLong("registered-sensors-update", now);
        ApiParams.getSensors().onSuccess(response -> {
            if (response.isSuccess()) {
                HashMap<String, JsonObject> registered = new HashMap<>();
                // The result must be a JSON array of objects that each carry a uniqueID.
                for (JsonElement sensor : (JsonArray) response.getResult()) {
                    // Keys are lowercased so lookups ignore case; if two sensors share an id, the
                    // later one wins.
                    registered.put(sensor.getAsJsonObject().get("uniqueID").getAsString().toLowerCase(), sensor.getAsJsonObject());
                }
                // The whole map replaces the previously stored one.
                CorvusApplication.preferences.setString("registered-sensors-objects", new Gson().toJson(registered));
                // The callback runs only after a successful download.
                new Handler(Looper.getMainLooper()).post(callback);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so each report runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        reportRunnable = this::reportTemperature;
        // The first report comes one interval after start, not at once; intervalSensorReport is in
        // seconds, so 60 becomes 60000 ms.
        handler.postDelayed(reportRunnable, UserSession.getUserConfiguration().intervalSensorReport * 1000L);
    }

    /** Sends the selected sensor's reading if it was heard lately, and schedules the next report. */
    public void reportTemperature() {
        // Rescheduling first keeps the chain going whatever follows. The interval is read every
        // time, so a changed setting applies from the next report.
        handler.postDelayed(reportRunnable, UserSession.getUserConfiguration().intervalSensorReport * 1000L);
        try {
            // Screens that leave may have stopped the scan.
            SensorRegistry.startScanning();
        } catch (Exception e) {
            // A scan failure is recorded and the report still goes ahead with whatever sensor data
            // is held.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Sensor sensor = (Sensor) SensorRegistry.sensors.get(CorvusApplication.settings.getString("selected-sensor", null));
        // Nothing is sent for an unknown or invisible sensor, but the next report is already
        // scheduled.
        if (sensor != null && sensor.isVisible()) {
            // The sensor time is converted from milliseconds to seconds.
            ApiParams.sendSensorReport(sensor.getStrippedAddress(), sensor.getSensorData().temperature, sensor.getTime() / 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending report so none runs after the service is gone.
        handler.removeCallbacks(reportRunnable);
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
