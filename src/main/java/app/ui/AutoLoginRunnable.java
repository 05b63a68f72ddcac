/*
 * Moves the login screen on after a registration the server accepted, using the e-mail, password,
 * activity and auto-login choice held by the given RegistrationCompleteCallback. With auto-login,
 * the back stack is cleared, the activity is flagged as a first login, the login screen opens with
 * the credentials, and a successful sign-up is logged to Firebase Analytics. Without it, the
 * registration verification screen opens with the same credentials under fill keys. It changes
 * fragments, so it is meant to run on the UI thread.
 */
package app.ui;

import android.os.Bundle;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.config.FragmentType;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AutoLoginRunnable implements Runnable {

    public final RegistrationCompleteCallback callback;

    public AutoLoginRunnable(RegistrationCompleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        String email = callback.email;
        String password = callback.password;
        LoginActivity activity = callback.activity;

        boolean isAutoLogin = callback.autoLogin;
        if (isAutoLogin) {
            // The back stack is cleared first, so Back from the login screen does not return to
            // the registration forms.
            activity.clearBackStack();
            activity.isFirstLogin = true;

            Bundle bundle = new Bundle();
            // The AUTO_LOGIN keys differ from the FILL_LOGIN keys in the other branch, so the
            // receiving screen can tell which case it is in.
            bundle.putString("BUNDLE_AUTO_LOGIN_EMAIL", email);
            bundle.putString("BUNDLE_AUTO_LOGIN_PASSWORD", password);

            activity.showFragment(LoginActivity.newFragment(FragmentType.LOGIN_FRAGMENT, bundle), FragmentType.LOGIN_FRAGMENT);

            Bundle logParams = new Bundle();
            logParams.putBoolean(FirebaseAnalytics.Param.SUCCESS, true);
            // The sign-up event is logged only in the auto-login branch; the verification branch
            // logs nothing.
            FirebaseAnalytics.getInstance(callback.owner.context).logEvent(FirebaseAnalytics.Event.SIGN_UP, logParams);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_FILL_LOGIN_EMAIL", email);
            bundle.putString("BUNDLE_FILL_LOGIN_PASSWORD", password);

            activity.showFragment(LoginActivity.newFragment(FragmentType.REGISTRATION_VERIFY_FRAGMENT, bundle), FragmentType.REGISTRATION_VERIFY_FRAGMENT);
        }
    }
}
