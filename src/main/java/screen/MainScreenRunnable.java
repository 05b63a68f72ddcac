/*
 * Any type other than 0 takes the dialog branch. The dialog is shown only when one exists and
 * isn't already showing, so running the task twice opens it once.
 */
package screen;

import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/** 0: after the charging dialog, walk the issue dialogs; 1: after a resume, show the Play services error dialog onResume built. */
public final class MainScreenRunnable implements Runnable {
    private final MainScreenActivity activity;
    private final int type;

    public MainScreenRunnable(MainScreenActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 0) {
            activity.showIssueDialogs();
        } else if (MainScreenActivity.googleErrorDialog != null && !MainScreenActivity.googleErrorDialog.isShowing()) {
            MainScreenActivity.googleErrorDialog.show();
        }
    }
}
