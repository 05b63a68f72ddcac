/*
 * Holds one user's tracking configuration, with a field initializer as the default for every
 * setting. getDefault builds a fresh instance from those initializers, so a new configuration
 * starts stopped, available, with automatic detection and the notification icon on and no module
 * switched off. isModuleEnabled reads moduleList, and a key missing from it counts as enabled.
 */
package com.calvovio.evertrack.model;

import com.calvovio.evertrack.ScheduledAlarm;
import com.calvovio.evertrack.config.AvailabilityType;
import com.calvovio.evertrack.config.MapType;
import com.calvovio.evertrack.config.ScheduledMode;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.config.UnitDistanceType;

import java.util.HashMap;

/** The per-user tracking configuration, stored as JSON in the user's preferences. */
public class UserConfiguration {
    public AvailabilityType availability = AvailabilityType.AVAILABLE;
    public boolean scheduledTracking;
    public TrackingModeStateType trackingMode = TrackingModeStateType.MODE_STOP;
    public boolean autoWifiModeEnabled;
    /**
     * On by default, so a new or reset configuration detects automatically.
     */
    public boolean autoDetectingModeEnabled = true;
    /** Seconds between reports in accurate mode. */
    public int intervalAccurate = 60;
    /** Seconds between reports in battery-saving mode. */
    public int intervalBatterySaving = 300;
    /** The tracking schedule by day, 1 (Monday) to 7 (Sunday). */
    public HashMap<Integer, ScheduledAlarm> scheduledAlarms = new HashMap<>();
    /** Seconds between temperature-sensor reports. */
    public int intervalSensorReport = 600;
    /** Minutes before a stopped trip is closed; 0 means not set, shown and used as 3. */
    public int tripCloseTimeout;
    public ScheduledMode scheduledMode = ScheduledMode.STOP_TRACKING;
    public MapType mapType = MapType.OPENSTREET;
    /** The settings screen is locked; locking needs a lockPassword. */
    public boolean lockSettings;
    public String lockPassword;
    /** The fixed notification with the tracking mode is shown. */
    public boolean notificationIcon = true;
    /** Main-menu modules switched on or off, by their preference key; a key not listed is on. */
    public HashMap<String, Boolean> moduleList = new HashMap<>();
    /** The unit the odometer shows distances in. */
    public UnitDistanceType unitType = UnitDistanceType.METRIC;

    /**
     * A missing key and a stored true both give true; only a stored false disables the module.
     */
    public boolean isModuleEnabled(String key) {
        Boolean enabled = moduleList.get(key);
        return enabled == null || enabled;
    }

    /**
     * The user isn't read, so every user gets the same defaults.
     */
    public static UserConfiguration getDefault(User user) {
        return new UserConfiguration();
    }
}
