/*
 * Drives the account manager screens end to end against a StubServer: setUp registers an admin and
 * seeds two more users, three devices and two groups on the same account, and each test logs in
 * through LoginActivity and opens the MainScreenActivity it starts. Lists are opened from the
 * drawer's first row, the Admin menu, and read back through their adapter; rows load in the
 * background, so checks wait in waitForRows until the shown names match. shown() idles the main
 * looper on every call, so each lookup sees committed fragment changes.
 */
package com.calvovio.evertrack.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private StubServer server;
    private MainScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // These static caches on the fragment class would otherwise hand an earlier test's lists
        // to this one.
        UserSession.currentUser = null;
        BaseAccountManagerFragment.users = null;
        BaseAccountManagerFragment.groups = null;
        BaseAccountManagerFragment.devices = null;
        BaseAccountManagerFragment.trackers = null;
        server = TestServer.start();
        TestServer.register(server, "ann@example.com", "Ann Admin", "secret1");
        // Seeded users and devices take the admin's account id so they appear in the admin's
        // lists.
        String aid = server.users.get("ann@example.com").aid;
        server.addUser(aid, "bob@example.com", "Bob Builder", "pw", "user");
        server.addUser(aid, "carla@example.com", "Carla Stone", "pw", "user");
        // Device ids come from the server's counter; two have type "tracker" and one another type,
        // which the GPS list leaves out, so that list shows two rows sorted by name.
        server.devices.add(new StubServer.Device(server.ids.incrementAndGet(), aid, "Van 2", "352", "T2", "tracker"));
        server.devices.add(new StubServer.Device(server.ids.incrementAndGet(), aid, "Truck 1", "351", "T1", "tracker"));
        server.devices.add(new StubServer.Device(server.ids.incrementAndGet(), aid, "Ann's phone", "a1", "P1", "evertrack"));
        // Added in one order and listed in name order, so the group list starts with "Drivers".
        server.groups.add(new StubServer.Group(server.ids.incrementAndGet(), aid, "Office"));
        server.groups.add(new StubServer.Group(server.ids.incrementAndGet(), aid, "Drivers"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    private void logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_pswd)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Waits until the login screen has started its next activity, then builds
        // MainScreenActivity from that Intent so it receives whatever extras the login passed.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(MainScreenActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);
    }

    /** Opens the Admin menu from the drawer and taps one of its buttons. */
    private void openList(int button) throws Exception {
        ((ListView) activity.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        // Drawer row 0 opens the Admin menu; the button then opens an AccountListFragment of its
        // type.
        shown().getView().findViewById(button).performClick();
        assertTrue(shown() instanceof AccountListFragment);
    }

    private List<String> rows() {
        // Builds each row's view from the adapter and reads its name field, so the names come in
        // the adapter's order.
        ListAdapter adapter = ((ListView) shown().getView().findViewById(R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private void waitForRows(String... names) throws Exception {
        // Called with no names, this waits for an empty list.
        TestServer.waitFor(() -> rows().equals(Arrays.asList(names)));
    }

    @Test
    public void theAdminMenuButtonsOpenTheServersUsersTrackersAndGroups() throws Exception {
        logIn("ann@example.com", "secret1");
        openList(R.id.type_user);
        waitForRows("Ann Admin", "Bob Builder", "Carla Stone");
        // The list is popped off the back stack before openList reaches the Admin menu again from
        // the drawer.
        activity.getSupportFragmentManager().popBackStack();
        openList(R.id.type_gps);
        waitForRows("Truck 1", "Van 2");
        activity.getSupportFragmentManager().popBackStack();
        openList(R.id.type_group);
        waitForRows("Drivers", "Office");
    }

    @Test
    public void typingFiltersTheListAndClearRestoresIt() throws Exception {
        logIn("ann@example.com", "secret1");
        openList(R.id.type_user);
        waitForRows("Ann Admin", "Bob Builder", "Carla Stone");
        EditText filter = shown().getView().findViewById(R.id.filter_input);
        // Filtering ignores case and matches anywhere in the name: "sTo" keeps one of the three
        // rows.
        filter.setText("sTo");
        waitForRows("Carla Stone");
        filter.setText("nobody");
        waitForRows();
        // Clearing the filter brings all three rows back.
        shown().getView().findViewById(R.id.filter_clear).performClick();
        waitForRows("Ann Admin", "Bob Builder", "Carla Stone");
    }

    private DeleteConfirmDialog tapDelete(int row) {
        // Clicks the delete button inside the view built for that row, then searches the fragment
        // manager for the DeleteConfirmDialog and fails if none was added.
        ListView list = shown().getView().findViewById(R.id.list);
        list.getAdapter().getView(row, null, list).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeleteConfirmDialog) {
                return (DeleteConfirmDialog) f;
            }
        }
        throw new AssertionError("no confirmation shown");
    }

    @Test
    public void aUserIsDeletedOnlyAfterConfirming() throws Exception {
        logIn("ann@example.com", "secret1");
        openList(R.id.type_user);
        waitForRows("Ann Admin", "Bob Builder", "Carla Stone");
        // Row 1 is the second user in name order; closing the dialog must leave that user on the
        // server.
        DeleteConfirmDialog dialog = tapDelete(1);
        assertEquals("Delete Bob Builder?", ((TextView) dialog.getView().findViewById(R.id.description)).getText().toString());
        dialog.getView().findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.users.containsKey("bob@example.com"));
        // Confirming deletes the user on the server and the list reloads without them.
        tapDelete(1).getView().findViewById(R.id.button_ok).performClick();
        waitForRows("Ann Admin", "Carla Stone");
        // Sorted so the comparison does not depend on the iteration order of the server's user
        // map.
        assertEquals(Arrays.asList("ann@example.com", "carla@example.com"), new ArrayList<>(new java.util.TreeSet<>(server.users.keySet())));
    }

    /** Taps the main screen's create-user button and sends the form. */
    private void createUser(String name, String email) {
        // The button puts the form in place of the shown fragment, so shown() is read again to
        // reach the form's fields.
        shown().getView().findViewById(R.id.create_user).performClick();
        View form = shown().getView();
        ((EditText) form.findViewById(R.id.create_user_name)).setText(name);
        ((EditText) form.findViewById(R.id.create_user_email)).setText(email);
        ((EditText) form.findViewById(R.id.create_user_password)).setText("pw2");
        form.findViewById(R.id.create_user_button).performClick();
    }

    @Test
    public void theCreateUserButtonAddsAUserToTheServerAndTheList() throws Exception {
        logIn("ann@example.com", "secret1");
        openList(R.id.type_user);
        waitForRows("Ann Admin", "Bob Builder", "Carla Stone");
        activity.getSupportFragmentManager().popBackStack();
        // Two pops leave the list and the Admin menu, returning to the screen with the create-user
        // button.
        activity.getSupportFragmentManager().popBackStack();
        createUser("Dan Driver", "dan@example.com");
        // Waits until the server holds the new user and the screen with its create button is shown
        // again.
        TestServer.waitFor(() -> server.users.containsKey("dan@example.com") && shown().getView().findViewById(R.id.create_user) != null);
        // A user created by an admin joins the admin's account.
        assertEquals(server.users.get("ann@example.com").aid, server.users.get("dan@example.com").aid);
        openList(R.id.type_user);
        waitForRows("Ann Admin", "Bob Builder", "Carla Stone", "Dan Driver");
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefusedWithTheServersMessage() throws Exception {
        logIn("ann@example.com", "secret1");
        createUser("Bob Again", "bob@example.com");
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This e-mail address is already registered", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the existing user unchanged on the server and keeps the form open.
        assertEquals("Bob Builder", server.users.get("bob@example.com").name);
        assertTrue(shown().getView().findViewById(R.id.create_user_button) != null);
    }

    @Test
    public void aUserWhoIsNoAdminHasNoCreateButton() throws Exception {
        server.addUser(server.users.get("ann@example.com").aid, "eve@example.com", "Eve", "pw", "user");
        logIn("eve@example.com", "pw");
        // A plain user gets the create button as GONE, not merely disabled.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.create_user).getVisibility());
    }
}
