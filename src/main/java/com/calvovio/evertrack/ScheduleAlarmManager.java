/*
 * Keeps the weekly tracking schedule in the logged-in user's configuration and turns it into exact
 * alarms for ScheduleAlarmReceiver. Time pickers write into it with setTime, which calls
 * updateAlarm to save, cancel the day's three alarms and set new ones. setEnabled does this for
 * all seven days.
 */
package com.calvovio.evertrack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.app.AlarmManagerCompat;

import com.calvovio.evertrack.config.ScheduledMode;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.UserConfiguration;
import com.calvovio.evertrack.receiver.ScheduleAlarmReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The weekly tracking schedule and its alarms. Days run from 1 (Monday) to 7 (Sunday); a day's
 * alarms have the ids day*10 + 0 (start), + 1 (stop) and + 2 (ask the user to stop).
 */
public final class ScheduleAlarmManager {
    /** The user configuration's scheduledAlarms, by day. */
    public static HashMap<Integer, ScheduledAlarm> alarms = new HashMap<>();

    /** Points alarms at the configuration of the user now logged in. */
    private static HashMap<Integer, ScheduledAlarm> schedule() {
        UserConfiguration configuration = UserSession.getUserConfiguration();
        // A configuration without a schedule gets an empty map stored in it, so days added later
        // are part of what updateAlarm saves.
        if (configuration.scheduledAlarms == null) {
            configuration.scheduledAlarms = new HashMap<>();
        }
        alarms = configuration.scheduledAlarms;
        return configuration.scheduledAlarms;
    }

    /**
     * Maps Calendar's Sunday-first count to 1 = Monday through 7 = Sunday. Sunday 1 gives (1 + 5)
     * % 7 + 1 = 7, Monday 2 gives 7 % 7 + 1 = 1, and Saturday 7 gives 12 % 7 + 1 = 6.
     */
    public static int getCurrentDay() {
        // Calendar counts from Sunday = 1.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** The day the search for the next scheduled start or stop begins with: today. */
    public static int getStartDay() {
        return getCurrentDay();
    }

    /** An enabled day with both times set. */
    public static boolean isDayScheduled(int day) {
        ScheduledAlarm alarm = schedule().get(day);
        return alarm != null && alarm.enabled && alarm.startValue != null && alarm.endValue != null;
    }

    /** The day's start or end time in this week (Monday to Sunday), as the code compares it with now. */
    public static long getTimeInMillis(int day, boolean start, ScheduledAlarm alarm) {
        // A missing time counts as midnight; isDayScheduled keeps unset days out of updateAlarm.
        Integer minutes = start ? alarm.startValue : alarm.endValue;
        int value = minutes == null ? 0 : minutes;
        Calendar calendar = Calendar.getInstance();
        // Moves to the given day of the current Monday-based week. On Wednesday (3), day 1 is two
        // days back, so the result may be in the past. For 510 minutes the hour becomes 8 and the
        // minute 30.
        calendar.add(Calendar.DAY_OF_MONTH, day - getCurrentDay());
        calendar.set(Calendar.HOUR_OF_DAY, value / 60);
        calendar.set(Calendar.MINUTE, value % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** "HH:MM" of minutes from midnight. */
    public static String formatTime(Integer minutes) {
        // minutes must be non-null; 510 gives 08:30.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** The stored time of a field tagged like "3_begin" or "3_end", or null. */
    public static Integer getTimeForTag(String tag) {
        // For "3_begin" the parts are "3" and "begin"; any second part other than "begin" reads
        // the end time.
        String[] parts = tag.split("_");
        ScheduledAlarm alarm = schedule().get(Integer.valueOf(parts[0]));
        if (alarm == null) {
            return null;
        }
        return "begin".equals(parts[1]) ? alarm.startValue : alarm.endValue;
    }

    /** Stores a picked time for the field tagged like "3_begin", shows it and sets the day's alarms again. */
    public static void setTime(TextView textView, String tag, int hour, int minute) {
        String[] parts = tag.split("_");
        Integer day = Integer.valueOf(parts[0]);
        ScheduledAlarm alarm = schedule().get(day);
        if (alarm == null) {
            alarm = new ScheduledAlarm();
            schedule().put(day, alarm);
        }
        // Only the fields of selected days can be set, so the day is part of the schedule.
        alarm.enabled = true;
        if ("begin".equals(parts[1])) {
            alarm.startValue = hour * 60 + minute;
        } else {
            alarm.endValue = hour * 60 + minute;
        }
        textView.setText(formatTime(hour * 60 + minute));
        updateAlarm(day, alarm);
    }

    /**
     * Saves the schedule and sets the day's alarms again: with scheduled tracking on and the day
     * scheduled, the next start and the next end (a stop, or asking the user in NOTIFY_USER mode).
     */
    public static void updateAlarm(Integer day, ScheduledAlarm alarm) {
        // Saving comes first, so the stored schedule is current even when no alarm is set below.
        UserSession.saveUserConfiguration();
        // All three ids are cancelled, so an alarm left from the other end mode, or from a day now
        // switched off, does not fire.
        for (int type = 0; type <= 2; type++) {
            cancelAlarm(day * 10 + type);
        }
        if (!UserSession.getUserConfiguration().scheduledTracking || !isDayScheduled(day)) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) CorvusApplication.context.getSystemService(Context.ALARM_SERVICE);
        int endType = UserSession.getUserConfiguration().scheduledMode == ScheduledMode.NOTIFY_USER ? 2 : 1;
        for (int type : new int[] {0, endType}) {
            long time = getTimeInMillis(day, type == 0, alarm);
            // A time already past moves on one week: a Monday 08:00 start set on a Wednesday fires
            // next Monday.
            if (time <= System.currentTimeMillis()) {
                time += AlarmManager.INTERVAL_DAY * 7;
            }
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, time, operation(day * 10 + type));
        }
    }

    public static void cancelAlarm(int id) {
        ((AlarmManager) CorvusApplication.context.getSystemService(Context.ALARM_SERVICE)).cancel(operation(id));
    }

    /** Sets every scheduled day's alarms, or cancels them all. */
    public static void setEnabled(boolean enabled) {
        // Days with no entry are cancelled. Days with an entry are set again only when enabling,
        // and updateAlarm still skips them unless scheduled tracking is on.
        for (int day = 1; day <= 7; day++) {
            ScheduledAlarm alarm = schedule().get(day);
            if (enabled && alarm != null) {
                updateAlarm(day, alarm);
            } else {
                for (int type = 0; type <= 2; type++) {
                    cancelAlarm(day * 10 + type);
                }
            }
        }
    }

    private static PendingIntent operation(int id) {
        // PendingIntents are told apart by request code, not by extras, so using the id as the
        // request code keeps the alarms distinct and lets cancelAlarm match one.
        Intent intent = new Intent(CorvusApplication.context, ScheduleAlarmReceiver.class).putExtra("id", id);
        return PendingIntent.getBroadcast(CorvusApplication.context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
