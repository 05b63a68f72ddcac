package com.calvovio.evertrack.notification;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

/** Shown when the server made this user a tracked user. */
public class NotificationTypeChangedToTracked extends TrackedTask {
    public NotificationTypeChangedToTracked() {
        // The title is the general account-changed one, while the text is the one specific to
        // becoming a tracked user.
        super(104, CorvusApplication.appContext.getString(R.string.notification_account_changed_title),
                CorvusApplication.appContext.getString(R.string.notification_type_changed_to_tracked_text));
    }
}
