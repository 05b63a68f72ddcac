/*
 * Opens a screen through the main-screen fragment's host activity when a view is clicked;
 * MainScreenFragment attaches it to the issue bar with type 0 and to the admin create-user button
 * with type 1.
 */
package app.ui;

import android.view.View;

import issues.IssueListFragment;
import users.CreateUserFragment;

public final class NavigationClickListener implements View.OnClickListener {
    // 0: opens the issues screen, 1: opens the user creation screen
    public final int type;
    public final MainScreenFragment fragment;

    public NavigationClickListener(MainScreenFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        MainScreenFragment mainScreenFragment = this.fragment;
        switch (this.type) {
            case 0:
                mainScreenFragment.activity.showFragment(new IssueListFragment(), true);
                return;
            // Any type other than 0, not only 1, opens user creation.
            default:
                mainScreenFragment.activity.showFragment(new CreateUserFragment(), true);
                return;
        }
    }
}
