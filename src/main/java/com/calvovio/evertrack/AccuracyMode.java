/*
 * The reasons group into stopped, accurate, paused-by-Wi-Fi and the two low-power modes.
 */
package com.calvovio.evertrack;

/** Why TrackingController chose its mode. */
public enum AccuracyMode {
    STOPPED_BY_USER,
    STOPPED_PERMISSIONS_MISSING,
    ACCURATE_FORCED,
    ACCURATE_DRIVING,
    ACCURATE_CHARGING,
    PAUSED_BY_WIFI,
    STANDBY,
    BATTERY_SAVER_DEFAULT
}
