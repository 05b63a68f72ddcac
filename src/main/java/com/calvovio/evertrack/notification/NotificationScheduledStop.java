package com.calvovio.evertrack.notification;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

/** Shown at a scheduled end in the "notify to stop" scheduled mode. */
public class NotificationScheduledStop extends TrackedTask {
    public NotificationScheduledStop() {
        super(106, CorvusApplication.appContext.getString(R.string.notification_scheduled_stop_title),
                CorvusApplication.appContext.getString(R.string.notification_scheduled_stop_text));
    }
}
