package com.calvovio.evertrack.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alarm.Alarms;

/** Login watchdog alarm, armed at logout while repeatLastLogin is set; nothing in the code says what it does when it fires. */
public class LoginWatchdogReceiver extends BroadcastReceiver {

    /** Fires in 15 minutes. */
    public static void schedule(Context context) {
        // The trigger is wall-clock time plus fifteen minutes; an identical intent with request
        // code 0 and FLAG_UPDATE_CURRENT maps to the same pending intent each time, and
        // FLAG_IMMUTABLE is needed on newer Android versions.
        Alarms.setAlarm(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                PendingIntent.getBroadcast(context, 0, new Intent(context, LoginWatchdogReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
