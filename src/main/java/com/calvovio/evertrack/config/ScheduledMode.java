/*
 * Two outcomes for the end of a scheduled period.
 */
package com.calvovio.evertrack.config;

/** What happens when a scheduled tracking period ends: tracking stops, or the user is asked to stop it. */
public enum ScheduledMode {
    STOP_TRACKING,
    NOTIFY_USER
}
