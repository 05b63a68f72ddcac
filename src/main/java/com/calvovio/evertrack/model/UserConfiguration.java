package com.calvovio.evertrack.model;

import com.calvovio.evertrack.config.AvailabilityType;
import com.calvovio.evertrack.config.TrackingModeStateType;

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

    public static UserConfiguration getDefault(User user) {
        return new UserConfiguration();
    }
}
