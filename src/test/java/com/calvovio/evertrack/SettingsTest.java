/*
 * Drives the settings screen of MainScreenActivity under Robolectric and checks that each choice
 * is saved and reaches the code that uses it: tracking intervals, the odometer unit, schedule
 * alarms, the notification task, the lock and the developer options. setUp clears the static
 * session and tracking state and starts a StubServer the app is pointed at, and every test then
 * calls openSettings, which builds the activity and clicks the drawer entry. The helpers tap,
 * checked, summary and back always act on whatever fragment is in R.id.fragmentSpace, so after a
 * tap opens a sub-list they address that list until back leaves it. stored() drops the cached
 * configuration so checks read the saved copy.
 */
package com.calvovio.evertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.calvovio.evertrack.config.MapType;
import com.calvovio.evertrack.config.ScheduledMode;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.model.User;
import com.calvovio.evertrack.model.UserConfiguration;
import com.calvovio.evertrack.service.FixedNotificationService;
import com.calvovio.evertrack.service.TrackingService;

import app.session.DistanceTracker;
import app.session.TrackingServiceBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import screen.DrawerMenuItem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started in setUp and stopped in tearDown; its base URL is also what the developer server
     * entry must show.
     */
    private StubServer server;
    /**
     * Set by openSettings and replaced when a test opens settings a second time, so the helpers
     * always read the newest activity.
     */
    private MainScreenActivity activity;

    @Before
    public void setUp() {
        // These static fields would otherwise carry a user, configuration, tracking mode or
        // service binder over from an earlier test; with the user cleared, openSettings signs in a
        // fresh local user.
        UserSession.currentUser = null;
        UserSession.userConfiguration = null;
        TrackingController.currentMode = null;
        TrackingController.trackingServiceHolder = null;
        // TestServer.start also writes the server's URL into the global developer-mode-server
        // setting.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the tasks queued on the main looper, so clicks, fragment transactions and dialog
     * listeners finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen for the current user (a new local one if none) and taps "EverTrack Settings". */
    private SettingsFragment openSettings() {
        // A test that logged in through the server keeps that user; otherwise a local user is put
        // in the session so the main screen can open without a login.
        if (UserSession.getCurrentUser() == null) {
            User user = new User();
            user.aid = "a1";
            user.uid = "u1";
            user.email = "ann@example.com";
            user.name = "Ann";
            user.userType = "user";
            UserSession.setCurrentUser(user);
        }
        // Without the location permissions the main screen would open its list of tracking issues
        // instead of the menu.
        com.calvovio.evertrack.TestServer.allowLocation();
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.listViewMenu);
        // Walks every drawer row and clicks each one whose DrawerMenuItem title matches; rows of
        // other types fail the instanceof check and are skipped.
        for (int i = 0; i < drawer.getCount(); i++) {
            Object row = drawer.getAdapter().getItem(i);
            if (row instanceof DrawerMenuItem && ((DrawerMenuItem) row).title.equals("EverTrack Settings")) {
                drawer.performItemClick(null, i, i);
            }
        }
        // The click only queues the fragment change; idling commits it before the fragment is read
        // back and cast to SettingsFragment.
        idle();
        return (SettingsFragment) shown();
    }

    /**
     * The fragment now in the content container, which changes as tap opens sub-lists and back
     * leaves them.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);
    }

    /** Taps the entry of the screen shown; returns the screen shown after it. */
    private PreferenceFragmentCompat tap(String key) {
        ((PreferenceFragmentCompat) shown()).findPreference(key).performClick();
        // Idling lets the click's fragment change or dialog happen before the screen is read back.
        idle();
        return (PreferenceFragmentCompat) shown();
    }

    /**
     * Also reads the option rows of the single-choice lists, which are looked up as check boxes
     * keyed by their value, such as "300".
     */
    private boolean checked(String key) {
        return ((CheckBoxPreference) ((PreferenceFragmentCompat) shown()).findPreference(key)).isChecked();
    }

    private void back() {
        // Goes through the activity's back handling, which leaves a settings sub-list or, from the
        // top settings list, returns to the main menu.
        activity.onBackPressed();
        idle();
    }

    private String summary(String key) {
        // Tests read summaries on the top list after back, where a stored value is shown in words,
        // for example 600 seconds as "A position every 10 min".
        return ((PreferenceFragmentCompat) shown()).findPreference(key).getSummary().toString();
    }

    private static UserConfiguration stored() {
        // With the cache cleared, the next getUserConfiguration call builds the configuration
        // again instead of handing back the object the screen edited.
        UserSession.userConfiguration = null;
        return UserSession.getUserConfiguration();
    }

    /** The ids of the schedule alarms set (day * 10 + 0 start, 1 stop, 2 ask to stop), in order. */
    private static List<Integer> alarmIds() {
        // Only alarms whose PendingIntent carries an "id" extra are counted, which leaves other
        // alarms out; sorting makes the result independent of the order they were set. For day 1
        // starting and stopping the ids are 1 * 10 + 0 = 10 and 1 * 10 + 1 = 11.
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) CorvusApplication.context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("id")) {
                ids.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1));
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the click lets the dialog listener's effects show before the test checks
        // them.
        idle();
    }

    @Test
    public void theDrawerItemOpensTheListWithTheStoredValues() {
        // Saved before the screen opens: 120 seconds shows as "2 min", while untouched entries
        // keep their defaults, such as 300 seconds shown as "5 min".
        UserSession.getUserConfiguration().intervalAccurate = 120;
        UserSession.saveUserConfiguration();
        openSettings();
        assertEquals("A position every 5 min", summary("UserConfiguration.intervalBatterySaving"));
        assertEquals("A position every 2 min", summary("UserConfiguration.intervalAccurate"));
        assertEquals("A trip ends after a 3-minute stop", summary("UserConfiguration.tripCloseTimeout"));
        assertEquals("Map: OpenStreetMap", summary("UserConfiguration.mapType"));
        assertEquals("Distances in kilometres (metric)", summary("UserConfiguration.unitType"));
    }

    @Test
    public void theDeveloperSectionShowsOnlyInDeveloperMode() {
        // Without the developer-mode-enabled flag there is no developer section; after setting it,
        // a second openSettings builds a new activity whose server entry shows the URL setUp
        // stored.
        assertNull(openSettings().findPreference("developer_mode"));
        CorvusApplication.globalSettings.globalSetBoolean("developer-mode-enabled", true);
        assertEquals("State: " + server.baseUrl(), openSettings().findPreference("DeveloperMode.server").getSummary().toString());
    }

    @Test
    public void aModuleSwitchedOffLeavesTheMainMenu() {
        openSettings();
        // The module list opens as its own screen; the odometer starts enabled, and one tap
        // unchecks it and saves the change at once.
        tap("UserConfiguration.moduleList");
        assertTrue(checked("prefSettingsMainScreenOdometer"));
        tap("prefSettingsMainScreenOdometer");
        assertFalse(stored().isModuleEnabled("prefSettingsMainScreenOdometer"));
        // The first back leaves the module list and the second leaves settings for the main menu.
        back();
        back();
        ListView menu = activity.findViewById(R.id.main_screen_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            // Row views are built straight from the adapter; a row that is not itself a TextView
            // is searched for R.id.title.
            View row = menu.getAdapter().getView(i, null, menu);
            titles.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.title))).getText().toString());
        }
        assertEquals(Arrays.asList("Live Tracking", "Map", "Send SOS", "Report an Event", "Availability", "Temperature",
                "Request a Feature"), titles);
    }

    @Test
    public void theBatterySaverIntervalReachesTracking() {
        openSettings();
        tap("UserConfiguration.intervalBatterySaving");
        assertTrue(checked("300"));
        // Choosing 600 unchecks the default 300, saves 600 seconds and is what
        // getConfiguredInterval now returns for battery-saving mode.
        tap("600");
        assertFalse(checked("300"));
        assertEquals(600, stored().intervalBatterySaving);
        assertEquals(600, TrackingController.getConfiguredInterval(TrackingModeStateType.MODE_BATTERY_SAVING));
        back();
        assertEquals("A position every 10 min", summary("UserConfiguration.intervalBatterySaving"));
    }

    @Test
    public void theAccurateIntervalReachesTracking() {
        openSettings();
        // Accurate mode with a started TrackingService bound through the holder lets the test see
        // a new interval reach the running service.
        TrackingController.currentMode = TrackingModeStateType.MODE_ACCURATE;
        TrackingService service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1).get();
        TrackingController.trackingServiceHolder = new TrackingServiceBinder(service);
        tap("UserConfiguration.intervalAccurate");
        tap("30");
        assertEquals(30, TrackingController.getConfiguredInterval(TrackingModeStateType.MODE_ACCURATE));
        // 30 seconds reach the service's distance tracker as 30 * 1000 = 30000 ms.
        assertEquals(30000, ((DistanceTracker) service.getDistanceTracker()).intervalMillis);
        back();
        assertEquals("A position every 30 sec", summary("UserConfiguration.intervalAccurate"));
    }

    @Test
    public void theSensorReportIntervalIsStored() {
        openSettings();
        tap("UserConfiguration.intervalSensorReport");
        // 3600 seconds is saved as is and shown as "1 h".
        tap("3600");
        assertEquals(3600, stored().intervalSensorReport);
        back();
        assertEquals("A sensor report every 1 h", summary("UserConfiguration.intervalSensorReport"));
    }

    @Test
    public void aMapTypeIsChosen() {
        openSettings();
        tap("UserConfiguration.mapType");
        // Choosing the satellite map unchecks the previous single choice, saves the matching
        // MapType and changes the summary.
        tap("prefSettingsMapMapboxStreetSatellite");
        assertFalse(checked("prefSettingsMapOpenstreet"));
        assertEquals(MapType.MAPBOX_STREETS_SATELLITE, stored().mapType);
        back();
        assertEquals("Map: Mapbox Satellite", summary("UserConfiguration.mapType"));
    }

    @Test
    public void theDistanceUnitReachesTheOdometer() {
        openSettings();
        tap("UserConfiguration.unitType");
        tap("prefSettingsUnitImperial");
        assertFalse(checked("prefSettingsUnitMetric"));
        assertEquals(UnitDistanceType.IMPERIAL, stored().unitType);
        back();
        assertEquals("Distances in miles (imperial)", summary("UserConfiguration.unitType"));
        back();
        ((ListView) activity.findViewById(R.id.main_screen_menu)).performItemClick(null, 4, 4);
        idle();
        assertEquals("Total: 0.00 mile", ((TextView) activity.findViewById(R.id.textViewSumTitle)).getText().toString());
    }

    @Test
    public void theStopCountdownIsChosen() {
        openSettings();
        tap("UserConfiguration.tripCloseTimeout");
        assertTrue(checked("3"));
        tap("10");
        assertEquals(10, stored().tripCloseTimeout);
        back();
        assertEquals("A trip ends after a 10-minute stop", summary("UserConfiguration.tripCloseTimeout"));
    }

    @Test
    public void theScheduledModeIsChosen() {
        openSettings();
        ScheduledAlarm monday = new ScheduledAlarm();
        monday.enabled = true;
        // Minutes after midnight: day 1 runs from 8 * 60 = 480 to 17 * 60 = 1020.
        monday.startValue = 8 * 60;
        monday.endValue = 17 * 60;
        UserSession.getUserConfiguration().scheduledAlarms = new HashMap<>(Collections.singletonMap(1, monday));
        UserSession.getUserConfiguration().scheduledTracking = true;
        // Enabling the schedule with the default stop mode sets alarm 10 to start and 11 to stop.
        ScheduleAlarmManager.setEnabled(true);
        assertEquals(Arrays.asList(10, 11), alarmIds());
        tap("UserConfiguration.scheduledMode");
        assertTrue(checked("STOP_TRACKING"));
        // STOP_TRACKING is the default; choosing NOTIFY_USER sets the alarms again at once, so 11
        // gives way to 12.
        tap("NOTIFY_USER");
        assertFalse(checked("STOP_TRACKING"));
        assertEquals(ScheduledMode.NOTIFY_USER, stored().scheduledMode);
        // The day's end alarm now asks the user instead of stopping.
        assertEquals(Arrays.asList(10, 12), alarmIds());
        back();
        assertEquals("Scheduled periods: Auto Start / Notify to Stop", summary("UserConfiguration.scheduledMode"));
    }

    @Test
    public void switchingAutoDetectionOffAsksFirst() {
        openSettings();
        // Switching detection on asks nothing; only switching it off shows the dialog.
        tap("UserConfiguration.autoDetectingModeEnabled");
        assertTrue(stored().autoDetectingModeEnabled);
        tap("UserConfiguration.autoDetectingModeEnabled");
        // Declining keeps both the check mark and the saved value on.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(checked("UserConfiguration.autoDetectingModeEnabled"));
        assertTrue(stored().autoDetectingModeEnabled);
        tap("UserConfiguration.autoDetectingModeEnabled");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(checked("UserConfiguration.autoDetectingModeEnabled"));
        assertFalse(stored().autoDetectingModeEnabled);
    }

    @Test
    public void theNotificationIconCanBeSwitchedOff() {
        openSettings();
        // update registers the FixedNotificationService task while the icon setting is on;
        // switching the setting off removes that registration.
        FixedNotificationService.update();
        assertTrue(TaskRegistry.isRegistered(FixedNotificationService.class));
        tap("UserConfiguration.notificationIcon");
        assertFalse(stored().notificationIcon);
        assertFalse(TaskRegistry.isRegistered(FixedNotificationService.class));
    }

    private void enterPassword(String password) {
        tap("UserConfiguration.lockPassword");
        // The preference's input dialog is found by the fragment tag the androidx preference
        // library gives it; its text field has the platform id android.R.id.edit and the AppCompat
        // dialog's positive button saves the value.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((EditText) dialog.requireDialog().findViewById(android.R.id.edit)).setText(password);
        ((androidx.appcompat.app.AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aPasswordIsStored() {
        openSettings();
        enterPassword("1234");
        assertEquals("1234", stored().lockPassword);
    }

    @Test
    public void lockingNeedsAPasswordAndDisablesTheSettings() {
        SettingsFragment settings = openSettings();
        tap("UserConfiguration.lockSettings");
        // With no password saved, turning the lock on is refused with a toast, the box stays
        // unchecked and the other entries stay enabled.
        assertEquals(activity.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        assertFalse(checked("UserConfiguration.lockSettings"));
        assertTrue(settings.findPreference("UserConfiguration.intervalAccurate").isEnabled());
        enterPassword("1234");
        // With a password saved, locking disables the other entries, reset included, while the
        // lock entry stays usable so the lock can be lifted.
        tap("UserConfiguration.lockSettings");
        assertTrue(stored().lockSettings);
        for (String key : new String[] {"UserConfiguration.intervalAccurate", "UserConfiguration.unitType", "UserConfiguration->resetSettings"}) {
            assertFalse(settings.findPreference(key).isEnabled());
        }
        assertTrue(settings.findPreference("UserConfiguration.lockSettings").isEnabled());
        // A newly built settings screen reads the saved lock and starts with its entries disabled.
        settings = openSettings();
        assertFalse(settings.findPreference("UserConfiguration.mapType").isEnabled());
        // Unlocking asks for the password: a wrong one keeps the lock, the right one lifts it.
        unlock("0000");
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(stored().lockSettings);
        assertTrue(checked("UserConfiguration.lockSettings"));
        assertFalse(settings.findPreference("UserConfiguration.mapType").isEnabled());
        unlock("1234");
        assertFalse(stored().lockSettings);
        assertFalse(checked("UserConfiguration.lockSettings"));
        assertTrue(settings.findPreference("UserConfiguration.mapType").isEnabled());
    }

    private void unlock(String password) {
        tap("UserConfiguration.lockSettings");
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText(password);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void resetRestoresTheDefaults() {
        // Non-default values are saved first; reset brings the interval back to 300 and the unit
        // to metric and clears the password set just before, yet keeps the tracking mode.
        UserSession.getUserConfiguration().intervalBatterySaving = 1800;
        UserSession.getUserConfiguration().unitType = UnitDistanceType.IMPERIAL;
        UserSession.getUserConfiguration().trackingMode = TrackingModeStateType.MODE_ACCURATE;
        UserSession.saveUserConfiguration();
        openSettings();
        enterPassword("1234");
        tap("UserConfiguration->resetSettings");
        answer(DialogInterface.BUTTON_POSITIVE);
        UserConfiguration configuration = stored();
        assertEquals(300, configuration.intervalBatterySaving);
        assertEquals(UnitDistanceType.METRIC, configuration.unitType);
        assertNull(configuration.lockPassword);
        assertEquals(TrackingModeStateType.MODE_ACCURATE, configuration.trackingMode);
        assertEquals("A position every 5 min", summary("UserConfiguration.intervalBatterySaving"));
    }

    @Test
    public void theServerSwitchLogsOutThenStoresTheServer() throws Exception {
        // A real login through the server gives it a session, which switching servers must end.
        TestServer.register(server, "ann@example.com", "Ann", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.login_pswd)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        TestServer.waitFor(() -> UserSession.getCurrentUser() != null);
        CorvusApplication.globalSettings.globalSetBoolean("developer-mode-enabled", true);
        openSettings();
        tap("DeveloperMode.server");
        tap("dev_calvovio_com");
        // Switching first logs out, which empties the server's sessions, then stores the new
        // server address; waiting on both covers the background request.
        TestServer.waitFor(() -> server.sessions.isEmpty() && "staging.tracker.example".equals(
                CorvusApplication.globalSettings.globalGetString("developer-mode-server", null)));
        assertNull(UserSession.getCurrentUser());
    }

    @Test
    public void theLogLevelIsChosen() {
        CorvusApplication.globalSettings.globalSetBoolean("developer-mode-enabled", true);
        openSettings();
        tap("DeveloperMode.logLevel");
        tap("level_debug");
        assertFalse(checked("level_normal"));
        // The choice is stored as the global string developer-mode-loglevel, here "debug", and
        // shown as "Debug".
        assertEquals("debug", CorvusApplication.globalSettings.globalGetString("developer-mode-loglevel", null));
        back();
        assertEquals("State: Debug", summary("DeveloperMode.logLevel"));
    }

    @Test
    public void theWatchdogIsSwitchedOn() {
        CorvusApplication.globalSettings.globalSetBoolean("developer-mode-enabled", true);
        openSettings();
        tap("DeveloperMode.watchdog");
        // The watchdog entry is a single switch: one tap stores true and the summary changes at
        // once, without going back.
        assertTrue(CorvusApplication.globalSettings.globalGetBoolean("developer-mode-watchdog-enabled", false));
        assertEquals("State: Enabled", summary("DeveloperMode.watchdog"));
    }
}
