/*
 * Registered with a FragmentManager, it forwards every back-stack change to
 * MainScreenActivity.updateActionBar, so the bar follows pushes, pops and system back presses
 * alike.
 */
package screen;

import androidx.fragment.app.FragmentManager;

import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/** Redraws the action bar (menu icon or back arrow, title) once a back-stack change has landed. */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    private final MainScreenActivity activity;

    public BackStackListener(MainScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        activity.updateActionBar();
    }
}
