package com.calvovio.evertrack;

/** Scheduled tracking's alarms; the schedule itself is a later part. */
public final class ScheduleAlarmManager {
    public static boolean enabled;

    public static void setEnabled(boolean enabled) {
        ScheduleAlarmManager.enabled = enabled;
    }
}
