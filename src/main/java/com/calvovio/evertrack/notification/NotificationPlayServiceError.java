package com.calvovio.evertrack.notification;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

/** Shown while Google Play services, which activity recognition needs, is missing or out of date. */
public class NotificationPlayServiceError extends TrackedTask {
    public NotificationPlayServiceError() {
        // Strings come from the application context, so CorvusApplication.appContext must be set
        // before this is built.
        super(109, CorvusApplication.appContext.getString(R.string.notification_play_services_title),
                CorvusApplication.appContext.getString(R.string.notification_play_services_text));
    }
}
