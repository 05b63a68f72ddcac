/*
 * Passes TrackedTask the number 103, the login-error title from the app's strings and the server's
 * error text unchanged as the body.
 */
package com.calvovio.evertrack.notification;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

/** Shows the error the server gave when it ended the login. */
public class NotificationLoginError extends TrackedTask {
    public NotificationLoginError(String error) {
        super(103, CorvusApplication.appContext.getString(R.string.notification_login_error_title), error);
    }
}
