package com.calvovio.evertrack;

/** One day of the tracking schedule: start and end in minutes after midnight. */
public class ScheduledAlarm {
    public Integer startValue;
    public Integer endValue;
    public boolean enabled;
}
