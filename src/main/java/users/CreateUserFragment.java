/*
 * When the button is tapped, reads the name, email and password from the form and sends them in
 * one create-user call. On success it clears the account manager's cached users, then shows a
 * toast and pops back to the previous screen on the UI thread. On failure handleApiError reports
 * the response.
 */
package users;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.ApiResponseCallback;
import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.accountmanager.BaseAccountManagerFragment;

/** The admins' create-user screen: the server adds the user to the account, then the users list reloads. */
public class CreateUserFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle(getString(R.string.create_user_title));
        View root = inflater.inflate(R.layout.fragment_create_user, container, false);
        EditText name = root.findViewById(R.id.create_user_name);
        EditText email = root.findViewById(R.id.create_user_email);
        EditText password = root.findViewById(R.id.create_user_password);
        // Only the email is trimmed; the name and password are sent exactly as typed, spaces
        // included.
        root.findViewById(R.id.create_user_button).setOnClickListener(v -> ApiParams.manageCreateUser(name.getText().toString(),
                email.getText().toString().trim(), password.getText().toString()).execute(new ApiResponseCallback() {
            @Override
            public void onResult(ApiResponseWrapper response) {
                BaseAccountManagerFragment.users = null;
                // The toast and the back-stack pop are posted to the UI thread, whichever thread
                // delivers the result.
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, R.string.create_user_done, Toast.LENGTH_SHORT).show();
                    activity.getSupportFragmentManager().popBackStack();
                });
            }

            @Override
            public void onError(ApiResponseWrapper response) {
                handleApiError(response);
            }

            @Override
            public void onFinished() {
            }
        }));
        return root;
    }
}
