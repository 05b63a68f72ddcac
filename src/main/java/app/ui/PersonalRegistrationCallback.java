/*
 * Handles the answer to the personal registration pre-check. It holds the fragment and the entered
 * values so the terms screen can get them on success. "OK", ignoring case, opens the terms screen
 * with an account type of "Personal". Any other non-empty text, or the generic server error for an
 * empty answer, goes to DispatchRunnable with code 12 on the UI thread.
 */
package app.ui;

import android.os.Bundle;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.FragmentType;

import callback.ResultCallback;
import common.DateFormats;
import app.task.DispatchRunnable;

public final class PersonalRegistrationCallback implements ResultCallback {
    public final PersonalRegistrationFragment fragment;
    public final String email, password, name, emailConfirmed;

    public PersonalRegistrationCallback(PersonalRegistrationFragment fragment, String email, String password, String name, String emailConfirmed) {
        this.fragment = fragment;
        this.email = email;
        this.password = password;
        this.name = name;
        this.emailConfirmed = emailConfirmed;
    }

    @Override
    public final void onLoginResult(String result) {
        final PersonalRegistrationFragment pr = fragment;
        // A null context means the fragment is not attached, so nothing is done; a null result is
        // also ignored.
        if (pr.context != null) {
            final LoginActivity activity = (LoginActivity) pr.context;
            if (result != null) {
                if (result.equalsIgnoreCase("OK")) {
                    // Continue to the registration terms
                    Bundle bundle = new Bundle();
                    bundle.putString("account_type", "Personal");
                    bundle.putString("email", email);
                    bundle.putString("password", password);
                    bundle.putString("name", name);
                    // The "1"/"0" flag from the fragment becomes a boolean, true only for "1".
                    bundle.putBoolean("email_confirmed", emailConfirmed.equals("1"));

                    // The progress dialog shown by the fragment is dismissed here only on success;
                    // the other paths pass the message to DispatchRunnable.
                    pr.progressDialog.dismiss();

                    DateFormats.hideKeyboard(activity);

                    activity.showFragment(
                            LoginActivity.newFragment(FragmentType.REGISTRATION_TERMS_FRAGMENT, bundle),
                            FragmentType.REGISTRATION_TERMS_FRAGMENT);

                } else if (!result.equals("")) {
                    // A non-empty refusal is passed on unchanged as the message to show.
                    activity.runOnUiThread(new DispatchRunnable(12, this, result));
                } else {
                    // No answer from the server: the generic server error, through the same dialog.
                    activity.runOnUiThread(new DispatchRunnable(12, this, activity.getString(R.string.registration_business_error_server_error)));
                }
            }
        }
    }

}
