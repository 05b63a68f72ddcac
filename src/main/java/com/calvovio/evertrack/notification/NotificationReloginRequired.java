package com.calvovio.evertrack.notification;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

/** Shown when the server ended the session and the user must log in again. */
public class NotificationReloginRequired extends TrackedTask {
    public NotificationReloginRequired() {
        // The wording is read once, when the object is made.
        super(102, CorvusApplication.appContext.getString(R.string.notification_relogin_required_title),
                CorvusApplication.appContext.getString(R.string.notification_relogin_required_text));
    }
}
