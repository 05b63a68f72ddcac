package app.ui;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.ResponseCallback;

/**
 * A registration the server accepted leads to the next screen.
 */
public final class RegistrationCompleteCallback implements ResponseCallback {

    public final RegistrationTermsFragment owner;
    public final LoginActivity activity;
    public final boolean autoLogin;
    public final String email;
    public final String password;

    public RegistrationCompleteCallback(RegistrationTermsFragment owner, LoginActivity activity, boolean autoLogin, String email, String password) {
        this.owner = owner;
        this.activity = activity;
        this.autoLogin = autoLogin;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void onResponse(ApiResponseWrapper response) {
        // Posted to the UI thread because AutoLoginRunnable changes fragments. After a refusal the
        // error dialog shows and the form stays.
        if (response.isSuccess()) {
            activity.runOnUiThread(new AutoLoginRunnable(this));
        }
    }

}
