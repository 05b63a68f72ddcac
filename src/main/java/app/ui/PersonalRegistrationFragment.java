/*
 * Collects name, e-mail and password for a personal account, checks them locally and sends them to
 * the server's pre-registration check. The e-mail field offers suggestions from a shared list, and
 * an account chosen through the activity result counts as a confirmed e-mail. The server's answer
 * goes to a PersonalRegistrationCallback, which holds this fragment together with the entered
 * values and opens the terms screen on "OK". The context set in onAttach is cast to LoginActivity,
 * so the host must be one.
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

import java.util.ArrayList;

public class PersonalRegistrationFragment extends Fragment {

    public View rootView;

    /**
     * Filled only by onActivityResult; next() compares the entered e-mail with it.
     */
    public String selectedAccount = null;
    public Context context;
    public ProgressDialog progressDialog;
    public EditText nameField, passwordField;
    public AutoCompleteTextView emailField;
    // List of email suggestions
    public ArrayList emailSuggestions;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // While this is null, onCreateView returns no view, and the callback later does nothing.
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

        ((LoginActivity) context).setActionBarTitle(context.getString(R.string.registration_personal_actionbar_title));

        ((LoginActivity) context).setActionBarLogo(null);

        rootView = inflater.inflate(R.layout.fragment_registration_personal, container, false);

        if (context != null) {
            LoginActivity activity = ((LoginActivity) context);

            nameField = rootView.findViewById(R.id.editTextRegName);
            emailField = rootView.findViewById(R.id.autoCompleteTextViewRegEmail);
            // Suggestions show from the first typed character.
            emailField.setThreshold(1);

            emailField.setOnTouchListener(new FieldTouchListener(this, 2));
            emailSuggestions = new ArrayList();

            // The adapter is built on emailSuggestions, so entries added to that list appear in
            // the dropdown.
            ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emailSuggestions);
            emailField.setAdapter(adapter);
            passwordField = rootView.findViewById(R.id.editTextRegPassword);
            Button personalRegBtn = rootView.findViewById(R.id.button_next);
            personalRegBtn.setOnClickListener(v -> next());
        }

        return rootView;
    }

    /** Next: the fields are checked here, then the server's pre-registration check runs. */
    private void next() {
        // The first empty field wins, in the order name, e-mail, password. Name and e-mail are
        // trimmed before the check; the password is not, so a password of spaces passes.
        EditText empty = nameField.getText().toString().trim().isEmpty() ? nameField
                : emailField.getText().toString().trim().isEmpty() ? emailField
                : passwordField.getText().toString().isEmpty() ? passwordField : null;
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
        // Not cancelable; the callback dismisses it when the check succeeds.
        progressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.registration_check_progress), true, false);
        // A null company marks the check as personal; requireActivity throws if the fragment is no
        // longer attached.
        ApiParams.checkRegistration(requireActivity(), email, name, password, null,
                new PersonalRegistrationCallback(this, email, password, name, emailConfirmed));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK fills the e-mail field and remembers the picked account as
        // selectedAccount.
        if (requestCode == 1) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                emailField.setText(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                selectedAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            }
        }
    }
}
