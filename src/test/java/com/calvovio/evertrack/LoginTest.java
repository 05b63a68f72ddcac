/*
 * Tests the login screen against a StubServer that has Ann registered: a good login opens the main
 * screen and creates one server session, and remembered credentials refill the form and allow
 * logging in again after logout. A version check fired through its alarm posts an update
 * notification. Wrong or empty input is refused with a toast, and the forgot-password link opens
 * the server's page. UserSession.currentUser is cleared in setUp, and the server is started before
 * the activity is built.
 */
package com.calvovio.evertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.CheckBox;

import app.session.AuthSession;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.notification.NotificationUpdateAvailable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The current user is static and would otherwise carry over from an earlier test.
        UserSession.currentUser = null;
        server = TestServer.start();
        TestServer.register(server, "ann@example.com", "Ann", "secret1");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills email and password, sets the remember box, then taps login; the later checks show the
     * result.
     */
    private void logIn(String email, String password, boolean remember) {
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_pswd)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkBoxRemember)).setChecked(remember);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void aUserTheServerKnowsLogsInAndTheMainScreenOpens() throws Exception {
        logIn("ann@example.com", "secret1", true);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is opened as coming from login and not as a first login, which is what a
        // login without a preceding sign-up does here.
        assertTrue(next.getBooleanExtra("comesFromLoginScreen", false));
        assertFalse(next.getBooleanExtra("isFirstLogin", false));
        assertEquals("Ann", UserSession.getCurrentUser().name);
        // Exactly one session exists on the server after a single login.
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void afterLogOutTheRememberedUserLogsInAgainWithANewSession() throws Exception {
        logIn("ann@example.com", "secret1", true);
        TestServer.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        // Logout has to remove the server session and clear the current user before the waitFor
        // returns.
        AuthSession.logoutLocal(activity, true, true);
        TestServer.waitFor(() -> server.sessions.isEmpty() && UserSession.getCurrentUser() == null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login is tapped without typing anything, so it relies on the email and password
        // remembered by the first login.
        again.findViewById(R.id.login_button).performClick();
        TestServer.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("ann@example.com", UserSession.getCurrentUser().email);
        // Still one session: the old session was removed and a new one created.
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void aNewerVersionIsToldOnceTheInstalledOneNot() throws Exception {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        logIn("ann@example.com", "secret1", true);
        TestServer.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        // Right after login, nothing is posted under id 107.
        assertNull(shadowOf(notifications).getNotification(107));

        // The server now reports version 2.
        server.appVersion = "2";
        // The hourly check the application set at its start.
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Picks the scheduled alarm whose saved intent targets a class ending in
        // VersionFileCheckReceiver; findFirst().get() throws if no such alarm is scheduled.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(alarm -> shadowOf(alarm.operation).getSavedIntent()
                .getComponent().getClassName().endsWith("VersionFileCheckReceiver")).findFirst().get());
        TestServer.waitFor(() -> shadowOf(notifications).getNotification(107) != null);
        assertEquals("Version 2 is available. Please update the app from your store.",
                shadowOf(notifications).getNotification(107).extras.getString(Notification.EXTRA_TEXT));

        TaskRegistry.removeAll(NotificationUpdateAvailable.class);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_button).performClick();
        TestServer.waitFor(() -> shadowOf(again).getNextStartedActivity() != null);
        // The second login must leave nothing under id 107, though a notification was posted there
        // above.
        assertNull(shadowOf(notifications).getNotification(107));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        logIn("ann@example.com", "wrong", false);
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.login_incorrect_email_password), ShadowToast.getTextOfLatestToast());
        // A refused login starts no activity and sets no user.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(UserSession.getCurrentUser());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAsking() throws Exception {
        logIn("", "", false);
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.login_formfields_empty), ShadowToast.getTextOfLatestToast());
        // No server session appears, so blank fields are rejected before any request is sent.
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void aRememberedPasswordIsFilledForTheSavedEmail() throws Exception {
        logIn("ann@example.com", "secret1", true);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ann@example.com", ((EditText) again.findViewById(R.id.login_email)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.login_pswd)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxRemember)).isChecked());
    }

    @Test
    public void forgotPasswordOpensTheServersPage() {
        activity.findViewById(R.id.forgot_password).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page is the server's base URL with /forgotten-password/ added.
        assertEquals(server.baseUrl() + "/forgotten-password/", browser.getDataString());
    }
}
