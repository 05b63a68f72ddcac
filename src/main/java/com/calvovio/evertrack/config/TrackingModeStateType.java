/*
 * Tracking modes a configuration can hold; new configurations start at MODE_STOP.
 */
package com.calvovio.evertrack.config;

public enum TrackingModeStateType {
    MODE_STOP,
    MODE_ACCURATE,
    MODE_BATTERY_SAVING,
    MODE_STANDBY,
    MODE_PAUSE
}
