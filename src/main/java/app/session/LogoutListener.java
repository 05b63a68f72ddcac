/*
 * Tracking callback that ends in a logout: the result flag is never looked at, so the user is
 * logged out whether or not stopping succeeded.
 */
package app.session;

import android.content.Context;

import callback.TrackingCallback;

/** Runs once tracking has been brought to a stop: then the user is logged out. */
public class LogoutListener implements TrackingCallback {

    public final Context context;
    public final int kind;
    public final boolean showDialog;

    public LogoutListener(Context context, int kind, boolean showDialog) {
        this.context = context;
        this.kind = kind;
        this.showDialog = showDialog;
    }

    public void finish(boolean result) {
        AuthSession.logout(context, showDialog);
    }

    @Override
    public void onResult(boolean result) {
        finish(result);
    }
}
