/*
 * Collects name, company, e-mail and password for a business account, checks them locally and then
 * asks the server to pre-check the registration. The e-mail field is an auto-complete box whose
 * suggestions come from a shared list, and an account picked through the activity result becomes
 * the "confirmed" e-mail. On an "OK" answer the entered values go in a bundle to the registration
 * terms screen. Any other answer is handed to DispatchRunnable with code 11 on the UI thread. The
 * context set in onAttach must be a LoginActivity, because it is cast to one throughout.
 */
package app.ui;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.FragmentType;

import app.task.DispatchRunnable;
import common.DateFormats;

import java.util.ArrayList;

public class BusinessRegistrationFragment extends Fragment {

    public View rootView;

    /**
     * Set only by onActivityResult; next() compares the typed e-mail against it to decide whether
     * the e-mail counts as confirmed.
     */
    public String selectedAccount = null;
    public Context context;
    public ProgressDialog progressDialog;
    public EditText nameField, companyField, passwordField;
    public AutoCompleteTextView emailField;
    // List of email suggestions
    public ArrayList emailSuggestions;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Kept so onCreateView and next() can use the host as a LoginActivity; while it is null,
        // no view is built.
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null)
            return null;

        // Show action bar
        ((LoginActivity) context).setActionBarVisible(true);

        // Hide tabs
        ((LoginActivity) context).hideTabs();

        ((LoginActivity) context).setActionBarTitle(context.getString(R.string.registration_business_actionbar_title));

        ((LoginActivity) context).setActionBarLogo(null);

        rootView = inflater.inflate(R.layout.fragment_registration_business, container, false);

        if (context != null) {
            nameField = rootView.findViewById(R.id.editTextRegName);
            companyField = rootView.findViewById(R.id.editTextRegCompany);
            emailField = rootView.findViewById(R.id.autoCompleteTextViewRegEmail);
            // A threshold of 1 shows matching suggestions after the first typed character.
            emailField.setThreshold(1);

            emailField.setOnTouchListener(new FieldTouchListener(this, 1));
            // The adapter below is built on this same list, so entries added to it become the
            // dropdown's suggestions.
            emailSuggestions = new ArrayList();

            ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emailSuggestions);
            emailField.setAdapter(adapter);
            passwordField = rootView.findViewById(R.id.editTextRegPassword);
            Button personalRegBtn = rootView.findViewById(R.id.button_next);
            // The company is trimmed at click time and passed in, while the other fields are read
            // inside next().
            personalRegBtn.setOnClickListener(v -> next(companyField.getText().toString().trim()));
        }

        return rootView;
    }

    /** Next: the fields are checked here, then the server's pre-registration check runs. */
    private void next(String company) {
        // Picks the first empty field in the order name, e-mail, password. Name and e-mail are
        // trimmed, so spaces alone count as empty; the password is not trimmed, so "  " passes.
        EditText empty = nameField.getText().toString().trim().isEmpty() ? nameField
                : emailField.getText().toString().trim().isEmpty() ? emailField
                : passwordField.getText().toString().isEmpty() ? passwordField : null;
        // The company is checked only after the other three pass. For example, with both name and
        // company empty, only the name field gets the error.
        if (empty == null && company.isEmpty()) {
            empty = companyField;
        }
        if (empty != null) {
            empty.setError(getString(R.string.registration_field_required));
            empty.requestFocus();
            return;
        }
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // An e-mail picked from the device's accounts counts as confirmed.
        String emailConfirmed = email.equals(selectedAccount) ? "1" : "0";
        // Indeterminate and not cancelable, so the user waits for the server answer; it is
        // dismissed on the OK path below.
        progressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.registration_check_progress), true, false);
        LoginActivity activity = (LoginActivity) context;
        // The activity is passed so the check runs against this host; the lambda receives the
        // server's result string.
        ApiParams.checkRegistration(activity, email, name, password, company, result -> {
            // "OK" is matched ignoring case; the boolean in the bundle is rebuilt from the "1"/"0"
            // string.
            if (result.equalsIgnoreCase("OK")) {
                Bundle bundle = new Bundle();
                bundle.putString("account_type", "Business");
                bundle.putString("company", company);
                bundle.putString("email", email);
                bundle.putString("password", password);
                bundle.putString("name", name);
                bundle.putBoolean("email_confirmed", emailConfirmed.equals("1"));
                progressDialog.dismiss();
                DateFormats.hideKeyboard(activity);
                activity.showFragment(LoginActivity.newFragment(FragmentType.REGISTRATION_TERMS_FRAGMENT, bundle), FragmentType.REGISTRATION_TERMS_FRAGMENT);
            } else {
                // An empty result means no usable message came back, so the generic server error
                // text is shown instead.
                activity.runOnUiThread(new DispatchRunnable(11, this, result.isEmpty() ? getString(R.string.registration_business_error_server_error) : result));
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK fills the e-mail from the chosen account and stores it as
        // selectedAccount, which makes it count as confirmed.
        if (requestCode == 1) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                emailField.setText(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                selectedAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            }
        }
    }
}
