package com.calvovio.evertrack.service;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TaskRegistry;
import com.calvovio.evertrack.TrackedTask;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;

/**
 * The fixed (ongoing) notification that shows a tracked user the current tracking mode.
 */
public final class FixedNotificationService extends TrackedTask {

    /**
     * Private, so update() is the only way to create one.
     */
    private FixedNotificationService() {
        // The mode text is captured at construction, so update() must run again after a mode
        // change to refresh the shown text.
        super(100, CorvusApplication.appContext.getString(R.string.app_name), TrackingController.getModeDescription());
        ongoing = true;
    }

    /**
     * Shows the notification with the current mode, or removes it when no tracked user is logged in
     * or the user switched the notification icon off in the settings.
     */
    public static void update() {
        User user = UserSession.getCurrentUser();
        // Dispatchers get no fixed notification, and neither does a user who turned the icon off.
        if (user != null && !user.isDispatcher() && UserSession.getUserConfiguration().notificationIcon) {
            TaskRegistry.register(new FixedNotificationService());
        } else {
            TaskRegistry.removeAll(FixedNotificationService.class);
        }
    }
}
