package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs what is due, then the next frames, where the pages rebind. */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private List<String> rows() {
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
        top().getView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && view.isShown()) return (Button) view;
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void issueBarListAndPagesFixIssues() {
        controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        activity = controller.get();
        idle();
        // With an issue that stops tracking, the list opens on launch; back shows the main menu.
        assertTrue(rows().contains("Location permission"));
        activity.getSupportFragmentManager().popBackStackImmediate();
        View bar = activity.findViewById(R.id.issue_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(activity.getColor(R.color.new_orange), ((ColorDrawable) bar.getBackground()).getColor());
        bar.performClick();
        idle();
        assertTrue(rows().toString(), rows().contains("Location permission"));
        assertTrue(rows().contains("Battery optimisation"));

        openPage("Location permission");
        pageButton("Allow").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        idle();
        pageButton("Done");
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertFalse(rows().contains("Location permission"));

        openPage("Battery optimisation");
        pageButton("Allow").performClick();
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
        shadowOf((android.os.PowerManager) activity.getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        controller.pause().resume();
        idle();
        pageButton("Done");
    }
}
