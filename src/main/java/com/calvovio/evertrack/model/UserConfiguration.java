package com.calvovio.evertrack.model;

import com.calvovio.evertrack.config.AvailabilityType;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.config.UnitDistanceType;

import java.util.HashMap;

/** The per-user tracking configuration, stored as JSON in the user's preferences. */
public class UserConfiguration {
    public AvailabilityType availability = AvailabilityType.AVAILABLE;
    public boolean scheduledTracking;
    public TrackingModeStateType trackingMode = TrackingModeStateType.MODE_STOP;
    public boolean autoWifiModeEnabled;
    public boolean autoDetectingModeEnabled;
    /** Seconds between reports in accurate mode. */
    public int intervalAccurate;
    /** Seconds between reports in battery-saving mode. */
    public int intervalBatterySaving;
    /** Seconds between temperature-sensor reports. */
    public int intervalSensorReport = 300;
    /** Main-menu modules switched on or off, by their preference key; a key not listed is on. */
    public HashMap<String, Boolean> moduleList = new HashMap<>();
    /** The unit the odometer shows distances in. */
    public UnitDistanceType unitType = UnitDistanceType.METRIC;

    public boolean isModuleEnabled(String key) {
        Boolean enabled = moduleList.get(key);
        return enabled == null || enabled;
    }

    public static UserConfiguration getDefault(User user) {
        return new UserConfiguration();
    }
}
