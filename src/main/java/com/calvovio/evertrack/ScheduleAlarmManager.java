package com.calvovio.evertrack;

import com.calvovio.evertrack.helper.UserSession;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/** Scheduled tracking's alarms; days are 1 (Monday) to 7 (Sunday). Setting alarms is a later part. */
public final class ScheduleAlarmManager {
    public static boolean enabled;

    public static void setEnabled(boolean enabled) {
        ScheduleAlarmManager.enabled = enabled;
    }

    public static boolean isDayEnabled(int day) {
        HashMap<Integer, ScheduledAlarm> alarms = UserSession.getUserConfiguration().scheduledAlarms;
        ScheduledAlarm alarm = alarms == null ? null : alarms.get(day);
        return alarm != null && alarm.enabled;
    }

    /** Today. */
    public static int getStartDay() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** The day's start or end this week, in milliseconds. */
    public static long getAlarmTime(int day, boolean start, ScheduledAlarm alarm) {
        Integer minutes = start ? alarm.startValue : alarm.endValue;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day - getStartDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, minutes == null ? 0 : minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatTime(Integer minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
