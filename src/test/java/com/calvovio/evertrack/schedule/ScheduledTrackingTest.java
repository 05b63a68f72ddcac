/*
 * Robolectric tests of scheduled tracking, run against a stub server. Each test logs in through
 * the login screen, opens the Scheduled screen from the main menu and adds day windows through the
 * time-picker dialog. It then checks what the app stores, which alarms it sets on the shadow alarm
 * manager and which tracking state it last reported to the server. setUp clears static session,
 * registry, fragment and controller state first, because those statics outlive a single test. The
 * helpers need the activity that setUp builds, and each UI step ends by idling the main looper so
 * that queued fragment transactions and clicks have taken effect before the next step reads the
 * screen.
 */
package com.calvovio.evertrack.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.ScheduleAlarmManager;
import com.calvovio.evertrack.TaskRegistry;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.config.ScheduledMode;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.model.UserConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.ui.ScheduledFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduledTrackingTest {
    /**
     * The one account registered on the stub server, used both to log in and as the key into
     * server.trackingStates.
     */
    private static final String EMAIL = "ann@example.com";
    /**
     * A fresh server is started for each test and stopped in tearDown.
     */
    private StubServer server;
    private MainScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // Session, schedule and controller state are static and survive between tests in the same
        // JVM; resetting them keeps days picked in one test from showing up in the next.
        UserSession.currentUser = null;
        UserSession.userConfiguration = null;
        TaskRegistry.removeAll(Object.class);
        ScheduledFragment.selectedDays.clear();
        TrackingController.currentMode = TrackingController.lastMode = null;
        TrackingController.lastReason = null;
        // The server must be running and the account registered before the login click, since
        // logging in goes to this server.
        server = TestServer.start();
        TestServer.register(server, EMAIL, "Ann", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_pswd)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // Login answers asynchronously, so the test polls until the login screen has asked to
        // start its next activity; Robolectric only records that intent, which is why the main
        // screen is built by hand on the next line.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens the live-tracking screen from the main menu, then its Scheduled row. */
    private View open() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so every entry is popped and the
        // main menu is shown, whatever screen was on top.
        activity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        ((ListView) activity.findViewById(R.id.main_screen_menu)).performItemClick(null, 0, 0);
        idle();
        activity.findViewById(R.id.relativeLayoutScheduled).performClick();
        idle();
        // The returned view is the Scheduled fragment's root, which the helpers search by tag.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentSpace).getView();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted fragment commits and dialog
        // shows, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setTime(View screen, String tag, int hour, int minute) {
        // Tapping a time label shows a dialog fragment tagged "TimePicker"; the idle is needed
        // before the lookup, because until the queued commit runs findFragmentByTag returns null.
        screen.findViewWithTag(tag).performClick();
        idle();
        ScheduledFragment.TimePickerDialogFragment picker = (ScheduledFragment.TimePickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("TimePicker");
        picker.timePicker.setHour(hour);
        picker.timePicker.setMinute(minute);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * start and end are minutes after midnight: 17 * 60 + 30 = 1050 becomes hour 1050 / 60 = 17
     * and minute 1050 % 60 = 30. Tapping "container_addhours" first shows the day's time labels,
     * which are tagged with the day number plus "_begin" or "_end".
     */
    private void addDay(View screen, int day, int start, int end) {
        screen.findViewWithTag("day_" + day).findViewWithTag("container_addhours").performClick();
        setTime(screen, day + "_begin", start / 60, start % 60);
        setTime(screen, day + "_end", end / 60, end % 60);
    }

    private static ShadowAlarmManager alarms() {
        // The shadow lets tests read and fire the application's alarms without real time passing.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The schedule alarm with this id (day * 10 + 0 start, 1 stop, 2 notify), or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(int id) {
        // Alarms are matched by the "id" extra saved in their PendingIntent, e.g. 31 is the stop
        // alarm for day 3; an alarm without the extra reads as -1, which no day id equals.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    /** The tracking state the app last reported to the server. */
    private String lastState() {
        // getOrDefault gives an empty list while the app has reported nothing for this account, so
        // the method returns null instead of throwing.
        List<String> states = server.trackingStates.getOrDefault(EMAIL, Collections.emptyList());
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    private static void allowTracking() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the tests that need tracking to actually start call this, granting the location
        // permissions and enabling the GPS provider on the shadow location manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void addAndRemoveDaysIsKeptAndSaved() throws Exception {
        View screen = open();
        assertEquals("Scheduled Tracking", ((TextView) activity.findViewById(R.id.main_screen_titlebar_title)).getText().toString());
        // Day 1 gets 08:00 to 17:30 and day 3 gets 09:00 to 12:00; day 3 is then removed again.
        addDay(screen, 1, 8 * 60, 17 * 60 + 30);
        addDay(screen, 3, 9 * 60, 12 * 60);
        screen.findViewWithTag("day_3").findViewWithTag("remove_day").performClick();
        // Leaving and reopening the screen rebuilds its views, so the checks below read what was
        // kept rather than the views just edited.
        activity.getSupportFragmentManager().popBackStack();
        idle();

        screen = open();
        View monday = screen.findViewWithTag("day_1");
        assertEquals(View.VISIBLE, monday.findViewWithTag("container_times").getVisibility());
        assertEquals("08:00", ((TextView) monday.findViewWithTag("1_begin")).getText().toString());
        assertEquals("17:30", ((TextView) monday.findViewWithTag("1_end")).getText().toString());
        assertEquals(View.GONE, screen.findViewWithTag("day_3").findViewWithTag("container_times").getVisibility());
        assertEquals(View.VISIBLE, screen.findViewWithTag("day_3").findViewWithTag("container_addhours").getVisibility());
        // The configuration is also read back from stored preferences; scheduledAlarms is indexed
        // by day number, and endValue is in minutes, 17 * 60 + 30 = 1050 here.
        UserConfiguration saved = CorvusApplication.preferences.getAny("user-configuration", null, UserConfiguration.class);
        assertTrue(saved.scheduledAlarms.get(1).enabled);
        assertEquals(Integer.valueOf(17 * 60 + 30), saved.scheduledAlarms.get(1).endValue);
        assertFalse(saved.scheduledAlarms.get(3).enabled);
    }

    @Test
    public void switchOnSetsAlarmsThatStartAndStopTracking() throws Exception {
        allowTracking();
        // Turns the current day into the next one, wrapping from 7 to 1: 7 % 7 + 1 = 1, and 3 % 7
        // + 1 = 4.
        int tomorrow = ScheduleAlarmManager.getCurrentDay() % 7 + 1;
        View screen = open();
        addDay(screen, tomorrow, 8 * 60, 17 * 60);
        SwitchCompat toolbarSwitch = activity.findViewById(R.id.onoffswitch);
        // No start alarm exists while the switch is still off.
        assertNull(alarm(tomorrow * 10));
        toolbarSwitch.performClick();
        idle();
        assertTrue(UserSession.getUserConfiguration().scheduledTracking);
        // The tap switches only the schedule, not live tracking.
        assertEquals(TrackingModeStateType.MODE_STOP, UserSession.getUserConfiguration().trackingMode);
        assertEquals("", toolbarSwitch.getText().toString());
        // The expected start trigger is tomorrow at 08:00:00.000 local time, built the same way as
        // the app's alarm, so the two must match to the millisecond.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(start.getTimeInMillis(), alarm(tomorrow * 10).getTriggerAtMs());
        activity.getSupportFragmentManager().popBackStack();
        idle();
        // The subtitle names the day as days[day - 1], so day 1 reads "Mon" and day 7 reads "Sun".
        String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        assertEquals("Next Scheduled Start: " + days[tomorrow - 1] + " - 08:00",
                ((TextView) activity.findViewById(R.id.main_screen_titlebar_subtitle)).getText().toString());

        // Firing the start alarm (id day * 10) switches tracking on in battery-saving mode; the
        // report to the server is asynchronous, so it is polled.
        alarms().fireAlarm(alarm(tomorrow * 10));
        idle();
        assertEquals(TrackingModeStateType.MODE_BATTERY_SAVING, UserSession.getUserConfiguration().trackingMode);
        TestServer.waitFor(() -> "start".equals(lastState()));
        // The stop alarm has id day * 10 + 1 and sets the mode back to stop.
        alarms().fireAlarm(alarm(tomorrow * 10 + 1));
        idle();
        assertEquals(TrackingModeStateType.MODE_STOP, UserSession.getUserConfiguration().trackingMode);
        TestServer.waitFor(() -> "stop".equals(lastState()));

        // With the screen reopened, turning the switch off cancels both of the day's alarms.
        open();
        ((SwitchCompat) activity.findViewById(R.id.onoffswitch)).setChecked(false);
        assertNull(alarm(tomorrow * 10));
        assertNull(alarm(tomorrow * 10 + 1));
    }

    @Test
    public void notifyModeAsksTheUserInsteadOfStopping() throws Exception {
        // Set before the screen opens: the schedule should notify the user, and live tracking is
        // already on.
        UserSession.getUserConfiguration().scheduledMode = ScheduledMode.NOTIFY_USER;
        UserSession.getUserConfiguration().trackingMode = TrackingModeStateType.MODE_BATTERY_SAVING;
        View screen = open();
        addDay(screen, 2, 8 * 60, 17 * 60);
        ((SwitchCompat) activity.findViewById(R.id.onoffswitch)).setChecked(true);
        // In this mode day 2 gets no alarm 21 (its stop id); alarm 22 (its notify id) is fired
        // instead, which posts notification 106 and leaves the tracking mode as it was.
        assertNull(alarm(21));
        alarms().fireAlarm(alarm(22));
        idle();
        NotificationManager manager = (NotificationManager) CorvusApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(106));
        assertEquals(TrackingModeStateType.MODE_BATTERY_SAVING, UserSession.getUserConfiguration().trackingMode);
    }

    @Test
    public void switchStaysOffWithoutAScheduledDay() throws Exception {
        open();
        SwitchCompat toolbarSwitch = activity.findViewById(R.id.onoffswitch);
        // The switch is tapped with raw down and up touch events rather than performClick, so it
        // goes through the switch's own touch handling.
        toolbarSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        toolbarSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        // With no scheduled day the switch stays off, and the user gets the scheduled_no_day
        // toast.
        assertFalse(toolbarSwitch.isChecked());
        assertEquals(activity.getString(R.string.scheduled_no_day), ShadowToast.getTextOfLatestToast());
    }

    /** An end before the start is kept as picked: the day's window is then empty, so tracking is outside it. */
    @Test
    public void endBeforeStartLeavesTheScheduleAndTellsTheUser() throws Exception {
        allowTracking();
        UserSession.getUserConfiguration().trackingMode = TrackingModeStateType.MODE_BATTERY_SAVING;
        int today = ScheduleAlarmManager.getCurrentDay();
        View screen = open();
        // The window runs from 00:01 (1 minute) to 23:59 (23 * 60 + 59 = 1439 minutes) on the
        // current day.
        addDay(screen, today, 1, 23 * 60 + 59);
        ((SwitchCompat) activity.findViewById(R.id.onoffswitch)).setChecked(true);
        assertTrue(ScheduledFragment.isWithinSchedule(today));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ScheduledChangedDialog"));

        // Moving the end to 00:00 puts it before the 00:01 start; the stored endValue becomes 0 as
        // picked, and because live tracking is on, the change dialog appears.
        setTime(screen, today + "_end", 0, 0);
        assertEquals(Integer.valueOf(0), UserSession.getUserConfiguration().scheduledAlarms.get(today).endValue);
        assertFalse(ScheduledFragment.isWithinSchedule(today));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ScheduledChangedDialog"));
    }
}
