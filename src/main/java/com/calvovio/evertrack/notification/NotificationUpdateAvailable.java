package com.calvovio.evertrack.notification;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

/** Shown once for a newer version than the installed one, read from the version file. */
public class NotificationUpdateAvailable extends TrackedTask {
    public NotificationUpdateAvailable(int version) {
        super(107, CorvusApplication.appContext.getString(R.string.notification_update_title),
                CorvusApplication.appContext.getString(R.string.notification_update_text, version));
    }
}
