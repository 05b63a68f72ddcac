package screen;

import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/** 0: after the charging dialog, walk the issue dialogs; 1: after a resume, check tracking again. */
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
        } else {
            activity.checkTrackingState();
        }
    }
}
