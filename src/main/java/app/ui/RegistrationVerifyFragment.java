/*
 * Shows the registered email with a title and description, plus a button that leads to the login
 * screen prefilled with the same email and password. Both values are read from the fragment
 * arguments under the login-fill keys and kept in fields for GoToLoginClickListener to read.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;

public class RegistrationVerifyFragment extends Fragment {

    public View rootView;
    public String email;
    public String password;

    /**
     * Set in onAttach; it is read here and by GoToLoginClickListener, which does nothing while it
     * is null.
     */
    public Context context;

    public RegistrationVerifyFragment() {}

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            return null;
        }

        LoginActivity activity = (LoginActivity) context;
        // Unlike the type-select screen, this one shows a back button.
        activity.setBackButtonVisible(true);
        activity.showActionBar();
        activity.setActionBarTitle(context.getString(R.string.registration_verify_actionbar_title));
        activity.setActionBarSubtitle(null);

        rootView = inflater.inflate(R.layout.fragment_registration_verify, container, false);

        Bundle arguments = getArguments();
        // getString with a null default leaves a field null when its key is absent, and the email
        // TextView then shows nothing.
        email = arguments.getString("BUNDLE_FILL_LOGIN_EMAIL", null);
        password = arguments.getString("BUNDLE_FILL_LOGIN_PASSWORD", null);

        if (context != null) {
            LoginActivity loginActivity = (LoginActivity) context;

            TextView textTitle = rootView.findViewById(R.id.textViewTitle);
            // The fonts come from the LoginActivity's typefaces, so this screen depends on that
            // host activity.
            textTitle.setTypeface(loginActivity.primaryTypeface);

            TextView textEmail = rootView.findViewById(R.id.textViewEmail);
            textEmail.setText(email);
            textEmail.setTypeface(loginActivity.secondaryTypeface);

            TextView textDescription = rootView.findViewById(R.id.textViewDescription);
            textDescription.setTypeface(loginActivity.primaryTypeface);

            Button buttonGoToLogin = rootView.findViewById(R.id.buttonGoToLoginPage);
            buttonGoToLogin.setOnClickListener(new GoToLoginClickListener(this));
        }

        return rootView;
    }
}
