/*
 * Builds a TrackedTask with id 101 and the tracking-issue title and text read from string
 * resources via CorvusApplication.appContext, which must already be set.
 */
package com.calvovio.evertrack.notification;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

/** Shown while tracking can't run as set up. */
public class NotificationTrackingIssueDetected extends TrackedTask {
    public NotificationTrackingIssueDetected() {
        super(101, CorvusApplication.appContext.getString(R.string.notification_tracking_issue_title),
                CorvusApplication.appContext.getString(R.string.notification_tracking_issue_text));
    }
}
