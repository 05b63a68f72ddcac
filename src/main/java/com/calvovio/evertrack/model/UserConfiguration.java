package com.calvovio.evertrack.model;

import com.calvovio.evertrack.ScheduledAlarm;
import com.calvovio.evertrack.config.AvailabilityType;
import com.calvovio.evertrack.config.TrackingModeStateType;

import java.util.HashMap;

/** The per-user tracking configuration, stored as JSON in the user's preferences. */
public class UserConfiguration {
    public AvailabilityType availability = AvailabilityType.AVAILABLE;
    public boolean scheduledTracking;
    public TrackingModeStateType trackingMode = TrackingModeStateType.MODE_STOP;
    public boolean autoWifiModeEnabled;
    public boolean autoDetectingModeEnabled = true;
    /** Seconds between reports in accurate mode. */
    public int intervalAccurate = 60;
    /** Seconds between reports in battery-saving mode. */
    public int intervalBatterySaving = 300;
    /** The tracking schedule by day, 1 (Monday) to 7 (Sunday). */
    public HashMap<Integer, ScheduledAlarm> scheduledAlarms = new HashMap<>();
    /** Main-menu modules switched on or off, by their preference key; a key not listed is on. */
    public HashMap<String, Boolean> moduleList = new HashMap<>();

    public boolean isModuleEnabled(String key) {
        Boolean enabled = moduleList.get(key);
        return enabled == null || enabled;
    }

    public static UserConfiguration getDefault(User user) {
        return new UserConfiguration();
    }
}
