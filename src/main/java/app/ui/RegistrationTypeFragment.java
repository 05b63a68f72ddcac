/*
 * First registration screen: it sets up the login activity's action bar without a back button and
 * wires two buttons that choose business or personal registration.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;

public class RegistrationTypeFragment extends Fragment {
    public View rootView;

    /**
     * Saved in onAttach; onCreateView needs it, and the click listeners read it through the
     * fragment.
     */
    public Context context;

    public RegistrationTypeFragment() {}

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no attached context, no view is built and the fragment shows nothing.
        if (context == null) {
            return null;
        }

        LoginActivity activity = (LoginActivity) context;
        activity.setBackButtonVisible(false);
        activity.showActionBar();
        activity.setActionBarTitle(context.getString(R.string.registration_type_select_actionbar_title));
        activity.setActionBarSubtitle(null);

        rootView = inflater.inflate(R.layout.fragment_registration_type_select, container, false);

        if (context != null) {
            Button buttonBusiness = rootView.findViewById(R.id.buttonRegisterBusiness);
            // Mode 0 leads to the business form, and mode 1 to the personal form.
            buttonBusiness.setOnClickListener(new RegistrationTypeClickListener(this, 0));

            Button buttonPersonal = rootView.findViewById(R.id.buttonRegisterPersonal);
            buttonPersonal.setOnClickListener(new RegistrationTypeClickListener(this, 1));
        }

        return rootView;
    }
}
