/*
 * Checks how entering and leaving doze become records. Entering doze stores one record locally and
 * holds it back from the server. Leaving doze sends the start and stop records together and then
 * empties the local table. The test grants location permission, sets a last known GPS fix, logs in
 * through LoginActivity and opens the main screen. It then finds the DozeChangedService intent the
 * app started and creates the service from it, so the service reacts to the PowerManager shadow's
 * idle changes.
 */
package com.calvovio.evertrack.doze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.widget.EditText;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.service.DozeChangedService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DozeRecordsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared so login starts without an earlier test's user.
        UserSession.currentUser = null;
        server = TestServer.start();
        TestServer.register(server, "ann@example.com", "Ann Example", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sets the doze state; the shadow broadcasts the change. */
    private static void doze(Application app, boolean idle) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(idle);
    }

    private static long storedRecords() {
        // Counts the rows in the local records table; the test uses it to see a record stored and
        // later removed.
        return DatabaseUtils.queryNumEntries(CorvusApplication.dbHelper.getReadableDatabase(), "records");
    }

    @Test
    public void dozeStartAndStopReachTheServerAfterTheStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and a last known fix let the stop record carry a position; the latitude
        // 50.08 set here is checked in the uploaded record.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.08);
        location.setLongitude(14.42);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.login_pswd)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Robolectric.buildActivity(MainScreenActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // Picks the DozeChangedService intent from the services the application started, matching
        // by component class name; get() throws if there is none, which fails the test.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> DozeChangedService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // Robolectric does not run a started service by itself, so the service is created from
        // that intent and its onCreate runs.
        Robolectric.buildService(DozeChangedService.class, started).create();

        doze(app, true);
        // Entering doze stores exactly one record and sends nothing yet.
        TestServer.waitFor(() -> storedRecords() == 1);
        assertTrue(server.records.isEmpty());
        doze(app, false);
        // Leaving doze sends both records in order; containsKey is checked first because Map.get
        // returns null until something arrives for that key.
        TestServer.waitFor(() -> server.records.containsKey("ann@example.com") && server.records.get("ann@example.com").size() == 2);
        List<Map<String, String>> records = server.records.get("ann@example.com");
        assertEquals("DOZE_START", records.get(0).get("type"));
        assertEquals("DOZE_STOP", records.get(1).get("type"));
        assertEquals("50.08", records.get(1).get("latitude"));
        // Once sent, the stored records are removed from the local table.
        TestServer.waitFor(() -> storedRecords() == 0);
    }
}
