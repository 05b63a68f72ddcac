package app.ui;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.ResponseCallback;

import app.task.DispatchRunnable;

/**
 * Moves the server response onto the UI thread. Type 0 ignores the response; any other type passes
 * it on.
 */
public final class ServerResponseCallback implements ResponseCallback {

    public final int type;
    public final RegistrationTermsFragment owner;
    public final LoginActivity activity;

    public ServerResponseCallback(RegistrationTermsFragment owner, LoginActivity activity, int type) {
        this.type = type;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onResponse(ApiResponseWrapper response) {
        switch (type) {
            case 0:
                activity.runOnUiThread(new androidx.activity.j_2(this, 26));
                break;
            default:
                activity.runOnUiThread(new DispatchRunnable(13, this, response));
        }
    }

}
