/*
 * One receiver class serves three registrations on MainScreenActivity, told apart by the type
 * given at construction rather than by the intent. Type 0 refreshes the provider status on any
 * intent. Type 1 either leaves for the login screen or recreates the activity. Every other type
 * acts only on the user-active action.
 */
package screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

import dialogs.AccountInactiveDialog;

/** 0: location provider or network changes, 1: session reloaded or logged out, 2: notification actions. */
public final class MainScreenReceiver extends BroadcastReceiver {
    private final MainScreenActivity activity;
    private final int type;

    public MainScreenReceiver(MainScreenActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (type) {
            case 0:
                activity.updateProviderStatus();
                break;
            case 1:
                // Login is started before the main screen finishes, so back doesn't return to it.
                // Any other action on this registration recreates the activity to reload its
                // state.
                if ("com.calvovio.evertrack.BROADCAST_LOGGED_OUT".equals(action)) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                } else {
                    activity.recreate();
                }
                break;
            default:
                // The account became active again. The NOTIFICATION_ACTION_* screens come with
                // their notifications.
                if ("com.calvovio.evertrack.BROADCAST_USER_ACTIVE".equals(action) && AccountInactiveDialog.instance != null) {
                    AccountInactiveDialog.instance.dismiss();
                }
        }
    }
}
