/*
 * Robolectric tests of the main screen's issue bar, issue list and issue pages. Each test starts
 * with a user put straight into the session and location permissions denied, so the
 * location-permission issue is present at launch. Tests resolve issues through the shadows
 * (granting permissions, exempting the app), pause and resume the activity so the app checks
 * again, and then read the list or page. Helpers treat the topmost fragment either as a ListView
 * of issue titles or as a page whose shown buttons are found by their text. JUnit makes a new
 * instance per test, so each test gets its own server from the field initializer, stopped in
 * stopServer.
 */
package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.permission.binding.ConsentScreenBinding;
import app.permission.binding.OverlayScreenBinding;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.TaskRegistry;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.systemissues.ChargingStatusDialogFragment;
import com.calvovio.evertrack.model.User;
import com.calvovio.evertrack.notification.NotificationTrackingIssueDetected;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IssuesTest {
    private final StubServer server = TestServer.start();
    private ActivityController<MainScreenActivity> controller;
    private MainScreenActivity activity;

    @Before
    public void logIn() {
        User user = new User();
        user.aid = "a1";
        user.uid = "u1";
        user.email = "ann@example.com";
        user.userType = "user";
        UserSession.setCurrentUser(user);
        // Denying fine, coarse and background location is what makes the "Location permission"
        // issue present.
        shadowOf(CorvusApplication.instance).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
        // The tracking-issue notification stays registered in a static list; the next test starts without it.
        TaskRegistry.removeAll(NotificationTrackingIssueDetected.class);
    }

    /** Runs what is due, then the next frames, where the pages rebind. */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one shown; the list must not be
        // empty.
        return fragments.get(fragments.size() - 1);
    }

    private List<String> rows() {
        // Valid only while the top fragment's root view is a ListView; on a page this cast throws.
        ListView list = (ListView) top().getView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
        }
        return titles;
    }

    private void openPage(String title) {
        ListView list = (ListView) top().getView();
        int position = rows().indexOf(title);
        list.performItemClick(list, position, position);
        idle();
    }

    private Button pageButton(String text) {
        List<View> found = new ArrayList<>();
        // The double cast passes the list where an ArrayList<View> is expected; found is an
        // ArrayList, so it holds. Only a shown Button counts, and the first one found is returned.
        top().getView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && view.isShown()) return (Button) view;
        }
        // Because a missing button throws, a bare call such as pageButton("Done") works as an
        // assertion that the button is shown.
        throw new AssertionError("no button " + text);
    }

    @Test
    public void issueBarListAndPagesFixIssues() {
        // The controller is kept so that pause and resume can be driven after a fix.
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        activity = controller.get();
        idle();
        // With an issue that stops tracking, the list opens on launch; back shows the main menu.
        assertTrue(rows().contains("Location permission"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        View bar = activity.findViewById(R.id.issue_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's background is the new_orange color while an issue is open.
        assertEquals(activity.getColor(R.color.new_orange), ((ColorDrawable) bar.getBackground()).getColor());
        bar.performClick();
        idle();
        assertTrue(rows().toString(), rows().contains("Location permission"));
        assertTrue(rows().contains("Battery optimisation"));

        openPage("Location permission");
        pageButton("Allow").performClick();
        // Allow asks for the app-details settings screen for a result; granting the permissions
        // and then pausing and resuming lets the page see the fix and show Done.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        idle();
        pageButton("Done");
        // Back on the list, the fixed issue's row is gone.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertFalse(rows().contains("Location permission"));

        openPage("Battery optimisation");
        pageButton("Allow").performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
        // Marking the app as ignoring battery optimisations on the shadow power manager resolves
        // the second issue.
        shadowOf((android.os.PowerManager) activity.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        controller.pause().resume();
        idle();
        pageButton("Done");
    }

    @Test
    public void theHiddenBarShowsAgainWhenAnIssueReturns() {
        // Writing true under every issue's id in the reporter's preferences mutes them all, so the
        // bar is GONE at launch.
        SharedPreferences muted = CorvusApplication.issueReporter.sharedPreferences;
        for (Issue issue : CorvusApplication.issueReporter.getAllIssues()) {
            muted.edit().putBoolean(issue.getId(), true).apply();
        }
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        idle();
        View bar = activity.findViewById(R.id.issue_bar);
        assertEquals(View.GONE, bar.getVisibility());
        // Clearing only "location_permission" and reporting a tracking change makes the bar
        // visible again.
        muted.edit().putBoolean("location_permission", false).apply();
        TrackingController.notifyTrackingChanged();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void theAutoResetPageOpensTheSettingsAndIsDoneOnceTheAppIsExempt() {
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        activity = controller.get();
        idle();
        openPage("Permission auto-reset");
        assertTrue(((TextView) top().getView().findViewById(R.id.issue_text)).getText().toString().contains("Remove permissions"));
        // Disable asks for the auto-revoke settings screen; marking the package whitelisted and
        // resuming shows Done, and the row then leaves the list.
        pageButton("Disable").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, settings.getAction());
        shadowOf(activity.getPackageManager()).setAutoRevokeWhitelisted(true);
        controller.pause().resume();
        idle();
        pageButton("Done");
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertFalse(rows().contains("Permission auto-reset"));
    }

    @Test
    public void afterLoginTheUnresolvedIssuesAreWalkedAsDialogs() throws Exception {
        // This test logs in through the login screen, so the account must exist on the server; the
        // main screen is built from the intent the login screen started.
        TestServer.register(server, "ann@example.com", "Ann", "pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.login_pswd)).setText("pw");
        login.findViewById(R.id.login_button).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(MainScreenActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
        // After login the first issue is shown as a dialog and is the location-permission one.
        IssueFragment first = (IssueFragment) top();
        assertTrue(first.getShowsDialog());
        assertEquals("location_permission", first.issue.getId());
        // Allow asks for the permission; once granted the walk moves on by itself.
        pageButton("Allow").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(CorvusApplication.instance).grantPermissions(request.requestedPermissions);
        // Robolectric doesn't deliver permission results, so the callback is called directly; a
        // new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle();
        List<String> skipped = new ArrayList<>();
        // Every remaining dialog is skipped and its id recorded; the walk starts at background
        // location and never returns to the granted location issue.
        while (top() instanceof IssueFragment) {
            skipped.add(((IssueFragment) top()).issue.getId());
            // A page with a footer shows the footer's fixed title from the first bind.
            Object page = DataBindingUtil.getBinding(top().getView());
            if (page instanceof OverlayScreenBinding) {
                assertFalse(skipped.toString(), ((OverlayScreenBinding) page).footerBinding.mboundView1.getText().toString().isEmpty());
            }
            pageButton("Skip").performClick();
            idle();
        }
        assertEquals("background_location", skipped.get(0));
        assertFalse(skipped.contains("location_permission"));
        // After the last one the walk is marked done and the main menu is there.
        assertEquals(CorvusApplication.issueReporter.getTutorialIssues().size(),
                CorvusApplication.issueReporter.sharedPreferences.getInt("issue_dialog_last_index", 0));
        assertTrue(activity.findViewById(R.id.main_screen_menu).isShown());
    }

    @Test
    public void aVendorsBatteryGuideHasItsPageOnItsDevices() {
        // The manufacturer is set first, and a new reporter is then built and assigned to all
        // three static fields, so the main screen reads its issues from that reporter.
        ShadowBuild.setManufacturer("HUAWEI");
        CorvusApplication.notificationManager = CorvusApplication.issueReporter = CorvusApplication.issueMonitor =
                new IssueReporter(CorvusApplication.preferences.getGlobalSharedPreference());
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        idle();
        openPage("Disable auto power management");
        IssueFragment page = (IssueFragment) top();
        assertTrue(((TextView) page.getView().findViewById(R.id.issue_text)).getText().toString().contains("Step 1"));
        // The vendor page is a consent-screen binding whose second step icon has a drawable.
        ConsentScreenBinding guide = DataBindingUtil.getBinding(page.getView());
        assertNotNull(guide.stepIcon2.getDrawable());
        pageButton("Allow").performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void whileChargingTheChargingDialogComesFirst() {
        // A sticky battery broadcast with EXTRA_PLUGGED 1 (BatteryManager.BATTERY_PLUGGED_AC)
        // makes the device read as charging when the main screen checks.
        CorvusApplication.instance.sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        activity = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent().putExtra("comesFromLoginScreen", true)).setup().get();
        idle();
        ((ChargingStatusDialogFragment) top()).dismiss();
        idle();
        assertEquals("location_permission", ((IssueFragment) top()).issue.getId());
    }
}
