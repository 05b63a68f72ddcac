/*
 * Checks two decisions of TrackingController without opening a screen: a dispatcher is put in stop
 * mode with a stop reason and its callback gets the server's answer, and missing permissions raise
 * the tracking-issue notification. user() puts a bare User with only a type into the static
 * session. TaskRegistry is static as well, so setUp and the second test clear entries left by
 * earlier tests before they run.
 */
package com.calvovio.evertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingControllerTest {

    @Before
    public void setUp() {
        // The registry is static: a main screen opened by an earlier test may have registered it.
        TaskRegistry.removeAll(com.calvovio.evertrack.notification.NotificationTrackingIssueDetected.class);
    }

    private static User user(String userType) {
        User user = new User();
        user.userType = userType;
        // Written straight into the static session field, replacing any user an earlier test left
        // there.
        UserSession.currentUser = user;
        return user;
    }

    @Test
    public void dispatcherGetsStopAndTheCallbackIsAnswered() throws Exception {
        StubServer server = TestServer.start();
        // Cleared so a mode left by an earlier test does not carry over.
        TrackingController.lastMode = null;
        user("dispatcher");
        // A one-element array lets the lambda store its result; null means the callback has not
        // run yet.
        Boolean[] answer = new Boolean[1];
        TrackingController.updateTracking(success -> answer[0] = success);
        assertEquals(TrackingModeStateType.MODE_STOP, TrackingController.currentMode);
        assertEquals(AccuracyMode.STOPPED_BY_USER, TrackingController.trackingReason);
        // the server hears "stop" and the callback its answer (no session here: refused)
        TestServer.waitFor(() -> answer[0] != null);
        assertFalse(answer[0]);
        server.stop();
    }

    @Test
    public void missingPermissionsShowTheIssueNotificationAndStopTracking() {
        user("trackedUser");
        TaskRegistry.removeAll(Object.class);  // shown in an earlier test, the registry outlives it
        // No permissions are granted here, so reporting shows the notification with id 101 and
        // sets the reason to missing permissions.
        TrackingController.reportTrackingIssues();
        NotificationManager manager = (NotificationManager) CorvusApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(manager).getNotification(101));
        assertEquals(AccuracyMode.STOPPED_PERMISSIONS_MISSING, TrackingController.trackingReason);
    }
}
