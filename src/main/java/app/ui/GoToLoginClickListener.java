/*
 * Takes the user from the registration-verify screen to the login screen, prefilled with the email
 * and password held by that fragment. It then logs a successful sign-up analytics event.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.config.FragmentType;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class GoToLoginClickListener implements View.OnClickListener {

    public final RegistrationVerifyFragment fragment;

    public GoToLoginClickListener(RegistrationVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Context context = fragment.context;
        // Without an attached context there is no activity to navigate in, so the click does
        // nothing.
        if (context == null) {
            return;
        }

        LoginActivity activity = (LoginActivity) context;
        activity.clearBackStack();

        Bundle loginContext = new Bundle();
        // These keys match the ones RegistrationVerifyFragment reads from its own arguments.
        loginContext.putString("BUNDLE_FILL_LOGIN_EMAIL", fragment.email);
        loginContext.putString("BUNDLE_FILL_LOGIN_PASSWORD", fragment.password);

        FragmentType loginFragment = FragmentType.LOGIN_FRAGMENT;
        activity.showFragment(LoginActivity.createFragment(loginFragment, loginContext), loginFragment);

        Bundle bundle = new Bundle();
        bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, true);
        FirebaseAnalytics.getInstance(fragment.context).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }
}
