/*
 * Checks the main screen's drawer header and both menus for an admin and for a plain user, without
 * logging in. open puts a User straight into UserSession and builds MainScreenActivity. rows reads
 * each adapter row's title the way the list would draw it, so the expected lists are compared in
 * display order.
 */
package com.calvovio.evertrack.mainscreen;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {
    /**
     * Started as a field initializer, so each test instance gets a fresh server, which stopServer
     * stops.
     */
    private final StubServer server = TestServer.start();

    @After
    public void stopServer() {
        server.stop();
    }

    private static MainScreenActivity open(String userType) {
        User user = new User();
        user.aid = "a1";
        user.uid = "u1";
        user.email = "ann@example.com";
        user.name = "Ann Example";
        user.userType = userType;
        // Setting the user directly skips login; only these fields are filled in.
        UserSession.setCurrentUser(user);
        com.calvovio.evertrack.TestServer.allowLocation();
        return Robolectric.buildActivity(MainScreenActivity.class).setup().get();
    }

    /** The titles of a list's rows as its adapter draws them. */
    private static List<String> rows(MainScreenActivity activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            // A row may itself be a TextView or may contain one with id title; rows with neither
            // are recorded as "-".
            TextView title = row instanceof TextView ? (TextView) row : row.findViewById(R.id.title);
            titles.add(title == null ? "-" : title.getText().toString());
        }
        return titles;
    }

    @Test
    public void opensWithDrawerHeaderAndMenus() {
        MainScreenActivity activity = open("admin");
        assertEquals("Ann Example", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.textViewEmail)).getText().toString());
        // An admin sees Admin menu, Pricing and Credits and Plans ahead of the rows shared with
        // other users.
        assertEquals(Arrays.asList("Admin menu", "Pricing", "Credits and Plans", "EverTrack Settings", "Advanced Protection with Guard",
                "Log out", "-", "Rate the app", "Info Console", "Bug report", "Delete my account", "About CalvoVio.com"),
                rows(activity, R.id.listViewMenu));
        assertEquals(Arrays.asList("Live Tracking", "Map", "Send SOS", "Report an Event", "Odometer", "Availability", "Temperature",
                "Request a Feature"), rows(activity, R.id.main_screen_menu));
    }

    @Test
    public void hidesAdminRowsFromOtherUsers() {
        // A user type other than admin loses the first three rows, and the rest keep their order.
        assertEquals(Arrays.asList("EverTrack Settings", "Advanced Protection with Guard", "Log out", "-", "Rate the app",
                "Info Console", "Bug report", "Delete my account", "About CalvoVio.com"), rows(open("user"), R.id.listViewMenu));
    }
}
