/*
 * Tests reporting from the main screen: an event written on the map report page, an SOS sent at
 * the last known position, and a feature request sent through the same text box, each checked as a
 * StubServer.Event at the server. setUp grants fine location, enables the GPS provider, logs Ann
 * in through LoginActivity and opens MainScreenActivity from the intent it started. tapRow taps
 * main menu rows by position, in the order MainScreenActivityTest asserts: 2 is Send SOS, 3 is
 * Report an Event and 7 is Request a Feature.
 */
package com.calvovio.evertrack.mapreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.config.ReportEventType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapReportTest {
    private StubServer server;
    private MainScreenActivity activity;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        UserSession.currentUser = null;
        UserSession.userConfiguration = null;
        server = TestServer.start();
        TestServer.register(server, "ann@example.com", "Ann Example", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow is kept so tests can feed live fixes and set a last known location.
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.login_pswd)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(MainScreenActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a GPS fix with 5 m accuracy, timestamped with the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void tapRow(int row) {
        ((ListView) activity.findViewById(R.id.main_screen_menu)).performItemClick(null, row, row);
        // Idles the main looper so the chosen row's screen is in place before it is used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReportSentFromTheMapReachesTheServerWithThePosition() throws Exception {
        tapRow(3);
        WebView map = activity.findViewById(R.id.map_report_web_view);
        // The report screen loads a map page bundled in the app's assets.
        assertEquals("file:///android_asset/map/map-report-event.html", shadowOf(map).getLastLoadedUrl());
        // A simulated fix is pushed into the page by evaluating setPosition with latitude then
        // longitude; only that prefix is checked, since further arguments follow.
        locations.simulateLocation(fix(50.08, 14.42));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(map).getLastEvaluatedJavascript().startsWith("setPosition(50.08,14.42,"));

        // An empty report can't be sent.
        EditText text = activity.findViewById(R.id.map_report_text);
        // Text of only spaces counts as empty, so the send button stays disabled.
        text.setText("   ");
        assertFalse(activity.findViewById(R.id.map_report_send).isEnabled());
        text.setText("Road closed");
        activity.findViewById(R.id.map_report_send).performClick();
        TestServer.waitFor(() -> !server.events.isEmpty());
        // The event carries the user, type EVENT, the text, and the fix's coordinates as strings.
        assertEquals(new StubServer.Event("ann@example.com", "EVENT", "Road closed", "50.08", "14.42"), server.events.get(0));
        // Once the send completes, the time of the last EVENT report is recorded locally.
        TestServer.waitFor(() -> CorvusApplication.settings.getLastReportEventTime(ReportEventType.EVENT) > 0);
    }

    @Test
    public void sosIsReportedAtTheLastPositionAndSupportSendsTheRequest() throws Exception {
        // SOS sends no text and uses the last known position, so the event holds 48.2 and 16.37
        // with empty text.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.2, 16.37));
        tapRow(2);
        TestServer.waitFor(() -> server.events.size() == 1);
        assertEquals(new StubServer.Event("ann@example.com", "SOS", "", "48.2", "16.37"), server.events.get(0));

        // Row 7 opens the same text box, and its send reaches the server as a SUPPORT event.
        tapRow(7);
        ((EditText) activity.findViewById(R.id.map_report_text)).setText("Dark mode, please");
        activity.findViewById(R.id.map_report_send).performClick();
        TestServer.waitFor(() -> server.events.size() == 2);
        assertEquals("SUPPORT", server.events.get(1).type());
        assertEquals("Dark mode, please", server.events.get(1).text());
    }
}
