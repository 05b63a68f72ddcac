/*
 * Builds a TrackedTask with id 105 and the user-inactive title and text read from string resources
 * via CorvusApplication.appContext, which must already be set.
 */
package com.calvovio.evertrack.notification;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

/** Shown while the server reports the account as inactive. */
public class NotificationUserInactive extends TrackedTask {
    public NotificationUserInactive() {
        super(105, CorvusApplication.appContext.getString(R.string.notification_user_inactive_title),
                CorvusApplication.appContext.getString(R.string.notification_user_inactive_text));
    }
}
