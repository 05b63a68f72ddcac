package app.ui;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.ResponseCallback;

/**
 * Any server response leads to the next screen; its content is not read.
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
        // Posted to the UI thread because AutoLoginRunnable changes fragments.
        activity.runOnUiThread(new AutoLoginRunnable(this));
    }

}
