/*
 * Exercises the main screen's drawer actions, GPS and network bars, guard banner, notifications
 * and dialogs. setUp clears the static dialog instances, registers Ann, logs in directly through
 * AuthSession, allows location and builds MainScreenActivity, so every test starts with a current
 * user. Tests tap drawer rows by title, press dialog buttons, and wait on server fields or app
 * state that change asynchronously. The helpers idle the main looper after actions so posted work
 * runs before assertions, and skip googleErrorDialog when searching the shown dialogs.
 */
package com.calvovio.evertrack.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.callback.ResultCallback;
import app.session.AuthSession;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.MainActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.drivingdetector.DrivingDetectorService;
import com.calvovio.evertrack.drivingdetector.GoogleClientService;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.logging.Logger;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import dialogs.AccountInactiveDialog;
import dialogs.UserInactiveDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;

import screen.DrawerMenuAdapter;
import screen.DrawerMenuItem;
import stubserver.StubServer;

/** The main screen's drawer rows, status bars, banner and dialogs, for a user logged in at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndBannersTest {
    private static final String EMAIL = "ann@example.com";
    private StubServer server;
    private ActivityController<MainScreenActivity> controller;
    private MainScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        UserSession.currentUser = null;
        // These statics hold the last shown dialogs; if they stayed set, a test could see a dialog
        // left over from an earlier test.
        AccountInactiveDialog.instance = null;
        UserInactiveDialog.instance = null;
        MainScreenActivity.googleErrorDialog = null;
        server = TestServer.start();
        TestServer.register(server, EMAIL, "Ann", "secret1");
        // Login finishes before the activity is built, so its creation runs with the session
        // already in place.
        logIn();
        com.calvovio.evertrack.TestServer.allowLocation();
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in at the server, as LoginFragment does, and waits for the answer to be handled. */
    private void logIn() throws Exception {
        // The flag is set from the callback and polled from the test thread; an AtomicBoolean
        // makes the change visible across threads.
        AtomicBoolean answered = new AtomicBoolean();
        // Only onResponse is used, as the sign that the answer was handled; onSuccess does
        // nothing.
        AuthSession.login(CorvusApplication.appContext, new ResultCallback() {
            @Override
            public void onResponse(Object result) {
                answered.set(true);
            }

            @Override
            public void onSuccess(Object result) {
            }
        }, false, EMAIL, "secret1", false);
        TestServer.waitFor(answered::get);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String title) {
        // Rows are found by title rather than position, because the rows differ by user type; rows
        // that are not DrawerMenuItem are skipped, and a missing title throws so a renamed row
        // fails clearly.
        ListView menu = activity.findViewById(R.id.listViewMenu);
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof DrawerMenuItem && title.equals(((DrawerMenuItem) adapter.getItem(i)).title)) {
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The newest shown dialog of a type: Play services' error dialog may show meanwhile. */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks the list from the end, so the newest matching dialog is returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i) != MainScreenActivity.googleErrorDialog) {
                return type.cast(dialogs.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Intent started() {
        // getNextStartedActivity consumes the intent, so each call returns the next activity
        // started after the previous call.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToTheLoginScreen() throws Exception {
        tap("Log out");
        // Logging out must both drop the session at the server and finish the activity.
        TestServer.waitFor(() -> server.sessions.isEmpty() && activity.isFinishing());
        assertNull(UserSession.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void deleteMyAccountRemovesTheUserAtTheServerAndLogsOut() throws Exception {
        tap("Delete my account");
        // Deletion asks for confirmation in a platform AlertDialog, and the positive button
        // confirms it.
        shown(android.app.AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> activity.isFinishing());
        assertFalse(server.users.containsKey(EMAIL));
        assertNull(UserSession.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void cancellingTheDeletionKeepsTheAccount() throws Exception {
        tap("Delete my account");
        shown(android.app.AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(500);  // time for a deletion to reach the server, were one sent
        idle();
        assertTrue(server.users.containsKey(EMAIL));
        assertEquals(EMAIL, UserSession.getCurrentUser().email);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bugReportUploadsTheLoggedLinesDebugOnesAtTheDebugLevel() throws Exception {
        // The first debug line is logged before the level is raised to debug and must be missing
        // from the upload; the second is logged after and must be present; the info line is kept
        // either way.
        Logger.info("GPS fix");
        Logger.debug("speed 3 m/s");
        CorvusApplication.globalSettings.globalSetString("developer-mode-loglevel", "debug");
        Logger.debug("speed 4 m/s");
        tap("Bug report");
        TestServer.waitFor(() -> !server.uploadedLogs.isEmpty());
        assertEquals(EMAIL, server.uploadedLogOwners.get(0));
        // The upload is a zip whose entry is evertrack.log.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.uploadedLogs.get(0)))) {
            assertEquals("evertrack.log", zip.getNextEntry().getName());
            String lines = new String(zip.readAllBytes());
            // The info line must begin a line with a yyyy-MM-dd HH:mm:ss prefix and end with a
            // newline; anything may come before or after it.
            assertTrue(lines, lines.matches("(?s)(.*\n)?\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d GPS fix\n.*"));
            assertFalse(lines, lines.contains("speed 3 m/s"));
            assertTrue(lines, lines.contains("speed 4 m/s"));
        }
        // Waiting until uploadInProgress clears, before expecting the local log file to be gone,
        // keeps the check from running early.
        TestServer.waitFor(() -> !UserSession.uploadInProgress);
        assertFalse(new File(activity.getFilesDir(), "calvoVio/log/evertrack.log").exists());
    }

    @Test
    public void rateTheAppOpensTheStorePageAndEndsThePrompts() {
        tap("Rate the app");
        // Accepting the prompt opens the store page for this package and sets skiprating.
        shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), started().getDataString());
        assertTrue(CorvusApplication.settings.getPrivateSharedPreference().getBoolean("skiprating", false));
    }

    @Test
    public void decliningTheRatePromptStopsIt() {
        // The rate prompt is already showing when the activity opens, so no row is tapped first.
        AlertDialog prompt = shown(AlertDialog.class);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(CorvusApplication.settings.getPrivateSharedPreference().getBoolean("skiprating", false));
    }

    @Test
    public void aboutOpensTheServersPage() {
        tap("About CalvoVio.com");
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The about page is built on the server's base URL, so it points at the StubServer.
        assertEquals(server.baseUrl() + "/about/", page.getDataString());
    }

    @Test
    public void infoConsoleTurnsTheLogOnAndShowsTheDetectorsLines() {
        tap("Info Console");
        // The switch turns on driving detector logging, saved under drivingdetectorlogstate.
        activity.findViewById(R.id.info_console_switch).performClick();
        assertTrue(CorvusApplication.settings.getPrivateSharedPreference().getBoolean("drivingdetectorlogstate", false));
        Robolectric.buildService(GoogleClientService.class).create();
        recognize(DetectedActivity.IN_VEHICLE);
        recognize(DetectedActivity.STILL);
        assertEquals("Info Console", ((TextView) activity.findViewById(R.id.main_screen_titlebar_title)).getText().toString());
        String console = ((TextView) activity.findViewById(R.id.info_console_log)).getText().toString();
        // The console must start with the IN_VEHICLE result under an HH:mm:ss prefix, followed by
        // driving; the STILL result is then followed by not driving.
        assertTrue(console, console.matches("(?s)\\d\\d:\\d\\d:\\d\\d Driving detector: DetectedActivity \\[type=IN_VEHICLE, confidence=90]\n.*"));
        assertTrue(console, console.contains(" Driving detector: driving\n"));
        assertTrue(console, console.contains(" Driving detector: DetectedActivity [type=STILL, confidence=90]\n"));
        assertTrue(console, console.contains(" Driving detector: not driving\n"));
    }

    /** A recognition result reaches the driving detector, as ActivityDetecting hands it on. */
    private static void recognize(int type) {
        // Confidence 90 is the value the console lines assert; startCommand(0, 1) delivers the
        // intent as a start with id 1.
        Robolectric.buildService(DrivingDetectorService.class, new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime())))
                .startCommand(0, 1);
        idle();
    }

    @Test
    public void turningGpsOffShowsTheGpsBarWhichOpensLocationSettings() {
        View gpsBar = activity.findViewById(R.id.linearLayoutGPSStatus);
        assertEquals(View.GONE, gpsBar.getVisibility());
        // Disabling the GPS provider reaches the activity through posted work, so the looper is
        // idled before the bar is checked.
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(View.VISIBLE, gpsBar.getVisibility());
        gpsBar.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
    }

    @Test
    public void losingTheNetworkShowsTheNetworkBarWhichOpensWirelessSettings() {
        View networkBar = activity.findViewById(R.id.linearLayoutNetworkStatus);
        assertEquals(View.GONE, networkBar.getVisibility());
        // Having no active network, together with a CONNECTIVITY_ACTION broadcast, is what makes
        // the activity notice the loss.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, networkBar.getVisibility());
        networkBar.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
    }

    @Test
    public void guardBannerOpensTheGuardPageAndTheStateReachesTheServer() throws Exception {
        // The guard banner shows from the start, and the server's guardState becomes none once the
        // app reports it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutGuardAlert).getVisibility());
        TestServer.waitFor(() -> "none".equals(server.users.get(EMAIL).guardState));
        activity.findViewById(R.id.button_check_guard).performClick();
        assertEquals(server.baseUrl() + "/guard/", started().getDataString());
    }

    @Test
    public void anInactiveAccountShowsTheDialogUntilItIsActiveAgain() throws Exception {
        // With the account inactive at the server, a fresh login posts notification 105.
        server.setAccountState(EMAIL, "inactive");
        logIn();
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(105) != null);
        // Pausing and resuming the activity is what brings up AccountInactiveDialog.
        controller.pause().resume();
        idle();
        assertTrue(AccountInactiveDialog.instance.getDialog().isShowing());
        // Logging in again once the account is active clears the dialog instance and cancels
        // notification 105.
        server.setAccountState(EMAIL, "active");
        logIn();
        TestServer.waitFor(() -> AccountInactiveDialog.instance == null);
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(105));
    }

    @Test
    public void aSessionTheServerEndedShowsTheReloginNotificationWhichOpensTheAppAndTheDialog() throws Exception {
        // Clearing the server's sessions ends Ann's session there; the bug report upload that
        // follows is the request that leads to reloginRequired being set.
        server.sessions.clear();
        Logger.info("GPS fix");
        tap("Bug report");
        TestServer.waitFor(() -> CorvusApplication.prefs.getBoolean("reloginRequired", false));
        controller.pause().resume();
        idle();
        // Tapping notification 102 opens MainActivity with an action ending in that same id.
        Intent tap = shadowOf(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(102).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.calvovio.evertrack.NOTIFICATION_ACTION_102", tap.getAction());
        ((AlertDialog) UserInactiveDialog.instance.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button leads on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void missingPlayServicesShowsGooglesErrorDialog() {
        // Idling 100 ms lets the delayed Play services check run; with Play services missing here,
        // its error dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = MainScreenActivity.googleErrorDialog;
        assertTrue(dialog.isShowing());
        // The error dialog must also be the latest dialog shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
