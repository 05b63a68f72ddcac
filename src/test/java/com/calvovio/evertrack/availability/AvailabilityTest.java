/*
 * Drives the Availability screen end to end. Each test logs Ann in through the real login form
 * against a StubServer from TestServer, opens the main screen with the intent that login started,
 * and picks an availability row. The outcome is checked in four places: the server's user record,
 * UserSession's configuration, the list's checked row and the local package_no table. logIn must
 * run before choose, because choose reads the activity field that logIn sets.
 */
package com.calvovio.evertrack.availability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.config.AvailabilityType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {
    private StubServer server;
    private MainScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static session fields outlive a single activity, so they are cleared to keep an earlier
        // test's user or configuration from carrying over.
        UserSession.currentUser = null;
        UserSession.userConfiguration = null;
        server = TestServer.start();
        TestServer.register(server, "ann@example.com", "Ann Example", "secret1");
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test gets its own.
        server.stop();
    }

    private void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.login_pswd)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // The login answer arrives asynchronously, so this polls until LoginActivity has queued
        // its next activity before taking it.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The main screen is built from the exact intent that login started, so it receives
        // whatever extras login put on it.
        activity = Robolectric.buildActivity(MainScreenActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Opens the main menu's Availability row and taps the type at the given row. */
    private void choose(int row) {
        ((ListView) activity.findViewById(R.id.main_screen_menu)).performItemClick(null, 5, 5);
        // Idling the main looper runs the posted work that shows the availability list before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView types = activity.findViewById(R.id.availability_list);
        // Three types are offered and row 0 starts checked; the error test relies on row 0
        // remaining checked after a failed save.
        assertEquals(3, types.getCount());
        assertEquals(0, types.getCheckedItemPosition());
        types.performItemClick(null, row, row);
    }

    @Test
    public void aChosenAvailabilityReachesTheServer() throws Exception {
        logIn();
        choose(1);
        // The toast marks the end of the save; waiting on it keeps the checks below from racing
        // the request.
        TestServer.waitFor(() -> "Your availability is saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("BUSY", server.users.get("ann@example.com").availability);
        assertEquals(AvailabilityType.BUSY, UserSession.getUserConfiguration().availability);
        assertEquals(1, ((ListView) activity.findViewById(R.id.availability_list)).getCheckedItemPosition());
        // The choice is also written to the local package_no table; try-with-resources closes the
        // cursor.
        try (Cursor c = CorvusApplication.dbHelper.getReadableDatabase().rawQuery("SELECT package_no FROM package_no", null)) {
            c.moveToFirst();
            String aid = server.users.get("ann@example.com").aid;
            // The expected value is the account's aid joined to ":1", in URL-safe Base64 with no
            // padding and no line breaks; for an aid of a1 the encoded bytes would be "a1:1".
            assertEquals(android.util.Base64.encodeToString((aid + ":1").getBytes(), android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP), c.getString(0));
        }
    }

    @Test
    public void aServerErrorShowsTheErrorToastAndKeepsTheAvailability() throws Exception {
        logIn();
        // From here on, every POST to /api/v2/data answers 500, so the save after choosing row 2
        // fails.
        server.route("POST", "/api/v2/data", true, r -> StubServer.error(500, "Server down"));
        choose(2);
        TestServer.waitFor(() -> "Your availability could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save must leave both the server record and the checked row at their starting
        // values.
        assertEquals("AVAILABLE", server.users.get("ann@example.com").availability);
        assertEquals(0, ((ListView) activity.findViewById(R.id.availability_list)).getCheckedItemPosition());
    }

    @Test
    public void anAccountTypeChangeSendsAvailable() throws Exception {
        logIn();
        choose(1);
        TestServer.waitFor(() -> "BUSY".equals(server.users.get("ann@example.com").availability));
        // The account type is changed at the server and the session user cleared, so the next
        // logIn runs a full login that sees the new type.
        server.users.get("ann@example.com").accountType = "Business";
        UserSession.currentUser = null;
        logIn();
        // After the second login, the server record is back to AVAILABLE even though BUSY was
        // chosen earlier.
        TestServer.waitFor(() -> "AVAILABLE".equals(server.users.get("ann@example.com").availability));
    }
}
