/*
 * Handles a registration server response on the UI thread. With type 0, the terms fragment's
 * progress dialog is dismissed and its sign-up button is enabled again. With any other type, the
 * whole response goes to DispatchRunnable with code 13.
 */
package app.ui;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.ResponseCallback;

import app.task.DispatchRunnable;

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
        // Only type 0 has its own case; every other value takes the default branch.
        switch (type) {
            case 0:
                // The account is made: the progress ends and the button works again.
                activity.runOnUiThread(() -> {
                    owner.progressDialog.dismiss();
                    owner.signUpButton.setEnabled(true);
                });
                break;
            default:
                // The response is passed on as it is, including whether it succeeded.
                activity.runOnUiThread(new DispatchRunnable(13, this, response));
        }
    }

}
