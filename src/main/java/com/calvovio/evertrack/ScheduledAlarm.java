/*
 * Holds one day's entry of the tracking schedule, kept in UserConfiguration by day number.
 */
package com.calvovio.evertrack;

/** One weekday of the tracking schedule: start and end in minutes from midnight, null until set. */
public class ScheduledAlarm {
    public Integer startValue;
    public Integer endValue;
    public boolean enabled;
}
