/*
 * Opens one of the two registration forms from the type-select screen: mode 0 opens the business
 * form and any other mode the personal form, each with an empty argument bundle. The click does
 * nothing when the fragment has no attached context.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.config.FragmentType;

public final class RegistrationTypeClickListener implements View.OnClickListener {

    public final RegistrationTypeFragment fragment;
    public final int mode;

    public RegistrationTypeClickListener(RegistrationTypeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Holds a Context that is cast to LoginActivity, so this listener only works inside that
        // activity.
        Context activity;
        switch (mode) {
            //int mode: 0
            case 0:
                activity = fragment.context;
                if (activity != null) {
                    LoginActivity loginActivity = (LoginActivity) activity;
                    Bundle parameters = new Bundle();

                    FragmentType fragmentType = FragmentType.REGISTRATION_BUSINESS_FRAGMENT;
                    // createFragment builds the screen from its type and the bundle, and
                    // showFragment receives the same type.
                    loginActivity.showFragment(LoginActivity.createFragment(fragmentType, parameters), fragmentType);
                }
                break;

            //int mode: 1
            default:
                activity = fragment.context;
                if (activity != null) {
                    LoginActivity loginActivity = (LoginActivity) activity;
                    Bundle parameters = new Bundle();

                    FragmentType fragmentType = FragmentType.REGISTRATION_PERSONAL_FRAGMENT;
                    loginActivity.showFragment(LoginActivity.createFragment(fragmentType, parameters), fragmentType);
                }
                break;
        }
    }
}
