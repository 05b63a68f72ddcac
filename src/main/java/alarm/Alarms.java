/*
 * Schedules a one-shot alarm through the system AlarmManager, looked up from the application's
 * static context on each call; the type, trigger time and PendingIntent pass through unchanged.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.calvovio.evertrack.CorvusApplication;

/** Sets the app's alarms. */
public final class Alarms {

    public static void setAlarm(int type, long triggerAtMillis, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) CorvusApplication.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(type, triggerAtMillis, operation);
    }
}
