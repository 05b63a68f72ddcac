/*
 * Robolectric tests of the odometer screen, reached through the main menu of a freshly launched
 * MainScreenActivity. Setup logs a user in and seeds the four distance counters in meters, and the
 * expected texts follow from them: 1500 shows as 1.50 km. The tests cover the km and mile display,
 * the confirm dialog before the last lap resets, setting the total with bad input ignored, and the
 * refusal to edit the total while the trip service runs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.model.User;
import com.calvovio.evertrack.service.TripManagerService;

import common.DateFormats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OdometerFragmentTest {
    private MainScreenActivity activity;

    @Before
    public void setUp() {
        // UserSession is static, so the user left by an earlier test is cleared before this one is
        // set.
        UserSession.setCurrentUser(null);
        User user = new User();
        user.aid = "a1";
        user.uid = "u1";
        user.email = "odo@example.com";
        user.name = "Odo";
        UserSession.setCurrentUser(user);
        // Written as DistanceTracker.flushDistance writes them (DistanceTracker is not compiled yet).
        CorvusApplication.prefs.setDistanceCounter("KEY_DISTANCE_COUNTER_LAST_LAP", 1500);
        // The daily and monthly keys end in the current day and month, which the "Today" and "This
        // month" expectations rely on.
        CorvusApplication.prefs.setDistanceCounter("KEY_DISTANCE_COUNTER_DAILY___" + DateFormats.getCurrentDay(), 2500);
        CorvusApplication.prefs.setDistanceCounter("KEY_DISTANCE_COUNTER_MONTHLY___" + DateFormats.getCurrentMonth(), 10000);
        CorvusApplication.prefs.setDistanceCounter("KEY_DISTANCE_COUNTER_SUM", 100000);
        // Logging in again prunes the counters of other days and months.
        UserSession.setCurrentUser(user);
        com.calvovio.evertrack.TestServer.allowLocation();
        // setup() takes the activity through create, start and resume before any test taps.
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
    }

    /** Taps the main menu's Odometer row. */
    private void openOdometer() {
        ListView menu = activity.findViewById(R.id.main_screen_menu);
        // Position 4 is the fifth row, and id 4 equals it because MainScreenAdapter uses positions
        // as ids. Its onItemClick ignores the view, so null is accepted.
        menu.performItemClick(null, 4, 4);
        // Running the queued main-thread work commits the fragment change before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest dialog, which is an older one when the tap opened none.
     */
    private AlertDialog tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCountersInKmAndInMilesAfterTheUnitChanges() {
        openOdometer();
        assertEquals("Last lap: 1.50 km", text(R.id.textViewLastLapTitle));
        assertEquals("Today: 2.50 km", text(R.id.textViewDailyTitle));
        assertEquals("This month: 10.00 km", text(R.id.textViewMonthlyTitle));
        assertEquals("Total: 100.00 km", text(R.id.textViewSumTitle));

        // Switching to imperial and reopening the screen rebuilds its texts: 100000 m is about
        // 62.137 miles, shown as 62.14.
        UserSession.getUserConfiguration().unitType = UnitDistanceType.IMPERIAL;
        UserSession.saveUserConfiguration();
        activity.onBackPressed();
        openOdometer();
        assertEquals("Total: 62.14 mile", text(R.id.textViewSumTitle));
    }

    @Test
    public void resetsTheLastLapOnlyWhenConfirmed() {
        openOdometer();
        // Cancelling the confirm dialog leaves the lap at 1.50 km; confirming zeroes both the text
        // and the stored counter.
        press(tap(R.id.imageViewLastLapReset), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Last lap: 1.50 km", text(R.id.textViewLastLapTitle));

        press(tap(R.id.imageViewLastLapReset), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Last lap: 0.00 km", text(R.id.textViewLastLapTitle));
        assertEquals(0, CorvusApplication.settings.getDistanceCounter("KEY_DISTANCE_COUNTER_LAST_LAP"), 0);
    }

    @Test
    public void setsTheTotalAndKeepsItOnInputThatIsNoNumber() {
        openOdometer();
        AlertDialog dialog = tap(R.id.imageViewSumChange);
        EditText value = dialog.findViewById(R.id.editTextValue);
        // The dialog starts at the total in km, with 100000 m shown as 100, and a typed 1234 is
        // taken as km.
        assertEquals("100", value.getText().toString());
        value.setText("1234");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Total: 1234.00 km", text(R.id.textViewSumTitle));

        // Empty and non-numeric input must leave the total at 1234.00 km.
        for (String input : new String[] {"", "abc"}) {
            dialog = tap(R.id.imageViewSumChange);
            ((EditText) dialog.findViewById(R.id.editTextValue)).setText(input);
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Total: 1234.00 km", text(R.id.textViewSumTitle));
        }
    }

    @Test
    public void refusesToSetTheTotalDuringATrip() {
        // Makes ActivityManager report TripManagerService as running, which the screen treats as a
        // trip in progress.
        ActivityManager.RunningServiceInfo trip = new ActivityManager.RunningServiceInfo();
        trip.service = new ComponentName(activity, TripManagerService.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(trip));
        openOdometer();
        // This is the newest dialog before the tap; if the tap opened one, the final check would
        // see a different instance.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.imageViewSumChange).performClick();
        assertEquals("You can't change during the trip.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
