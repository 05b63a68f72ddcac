package com.calvovio.evertrack.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvovio.evertrack.ScheduleAlarmManager;
import com.calvovio.evertrack.TaskRegistry;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.helper.ApplicationUpdateHelper;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.notification.NotificationScheduledStop;

/**
 * A schedule alarm (ScheduleAlarmManager): starts tracking, stops it, or asks the user to stop it,
 * and sets the day's alarms for the next week.
 */
public class ScheduleAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, that is, day 0 with the start action.
        int id = intent.getIntExtra("id", 0);
        if (UserSession.getCurrentUser() == null || !UserSession.getUserConfiguration().scheduledTracking
                || !ScheduleAlarmManager.isDayScheduled(id / 10)) {
            // In these cases no alarm is re-armed, so the day's chain of alarms ends.
            return;
        }
        // Re-arming comes before the action, so even the notify-only case keeps the next alarm
        // set.
        ScheduleAlarmManager.updateAlarm(id / 10, ScheduleAlarmManager.alarms.get(id / 10));
        if (id % 10 == 2) {
            TaskRegistry.register(new NotificationScheduledStop());
            return;
        }
        // A start keeps a mode the user chose (e.g. accurate) and only leaves "stopped".
        if (id % 10 == 1 || UserSession.getUserConfiguration().trackingMode == TrackingModeStateType.MODE_STOP) {
            // Action 0 with the mode stopped gives MODE_BATTERY_SAVING; action 1 always gives
            // MODE_STOP; any other remainder with the mode stopped writes MODE_STOP again.
            ApplicationUpdateHelper.setTrackingMode(id % 10 == 0 ? TrackingModeStateType.MODE_BATTERY_SAVING : TrackingModeStateType.MODE_STOP);
        }
        // Runs even when no mode was written, so the tracking decision is re-evaluated after every
        // start or stop alarm.
        TrackingController.updateTracking(null);
    }
}
