/*
 * Runs the sign-in screen. It fills the email box from known accounts and the last-used email, and
 * restores a remembered password. On the login button it checks the typed credentials against the
 * locally stored user record first and only then against the server. A login runs as a task that
 * starts after the app version check; when the server answers, onResponse sets the user and calls
 * login again so the local check can repeat and open the main screen. The flags loginInProgress
 * and pendingLogin carry state between these passes, and bundle arguments can prefill the form or
 * trigger an automatic login.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.callback.ResultCallback;
import app.session.AuthSession;
import app.util.TextUtil;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.accountmanager.FilterTextWatcher;
import com.calvovio.evertrack.config.FragmentType;
import com.calvovio.evertrack.helper.ApplicationUpdateHelper;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;

import java.util.ArrayList;

public class LoginFragment extends Fragment implements View.OnClickListener, ResultCallback{

	/**
	 * Saved to and restored from the instance state bundle; if a saved bundle lacks the key, it
	 * comes back as true.
	 */
	public boolean accountPicked = false;
	public Button loginButton;
	public CheckBox rememberCheckBox;
	public AutoCompleteTextView emailField;
	public EditText passwordField;
	/**
	 * Raw list of known emails from UserSession. It backs the email field's drop-down adapter and
	 * supplies the fallback email when no last email is stored.
	 */
	public ArrayList emailList;
	public View rootView;
	public Context context;
	/**
	 * Guards login so a second tap while a task is pending is ignored; the task's finally block
	 * clears it.
	 */
	public boolean loginInProgress = false;
	public ProgressDialog progressDialog;

	public String autoLoginEmail;
	public String autoLoginPassword;

	public String fillEmail;
	public String fillPassword;

	/**
	 * Set when a server request has been sent for the current credentials. If the re-run after
	 * onResponse still fails the local check, this flag makes it report wrong credentials instead
	 * of asking the server again.
	 */
	public boolean pendingLogin = false;

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);

		// Kept for the casts to LoginActivity below; onCreateView returns no view until this is
		// set.
		this.context = context;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.context == null){
			return null;
		}

		((LoginActivity) context).resetToolbar();

		((LoginActivity) context).setToolbarTitle(null);
		((LoginActivity) context).setToolbarSubtitle(null);
		
		this.rootView = inflater.inflate(R.layout.fragment_login, container, false);

		((LoginActivity) context).setBackButtonVisible(false);

		// getArguments() is dereferenced without a null check, so the fragment must be created
		// with an arguments bundle, even an empty one.
		autoLoginEmail = getArguments().getString("BUNDLE_AUTO_LOGIN_EMAIL", null);
		autoLoginPassword = getArguments().getString("BUNDLE_AUTO_LOGIN_PASSWORD", null);
		
		fillEmail = getArguments().getString("BUNDLE_FILL_LOGIN_EMAIL", null);
		fillPassword = getArguments().getString("BUNDLE_FILL_LOGIN_PASSWORD", null);

		if (context != null) {
			LoginActivity activity = (LoginActivity) context;

			emailField = rootView.findViewById(R.id.login_email);
			// A threshold of 1 shows suggestions after the first typed character.
			emailField.setThreshold(1);
			emailField.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Picking a suggestion loads that account's remembered password, if there is
					// one.
					fillSavedPassword();

				}
			});

			emailField.addTextChangedListener(new FilterTextWatcher(this, FilterTextWatcher.KIND_LOGIN));

			passwordField = rootView.findViewById(R.id.login_pswd);
			passwordField.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Re-reads the saved password on every focus gain; fillSavedPassword clears
					// the field first, so text typed earlier is replaced.
					if (hasFocus) {
						fillSavedPassword();
					}
				}
			});
			loginButton = rootView.findViewById(R.id.login_button);

			rootView.findViewById(R.id.login_button).setOnClickListener(this);
			rootView.findViewById(R.id.create_new_account).setOnClickListener(this);
			rootView.findViewById(R.id.forgot_password).setOnClickListener(this);

			rememberCheckBox = rootView.findViewById(R.id.checkBoxRemember);
			rememberCheckBox.setTypeface(activity.typeface);

			// Must be loaded before loadSavedEmail, which reads this list and builds the adapter
			// from it.
			emailList = UserSession.getUserList();
			String userName = loadSavedEmail();

			if (TextUtils.isEmpty(userName)) {
				emailField.setText("");
			}
			else {
				emailField.setText(userName);
				fillSavedPassword();

			}
		}
		
		// Auto-login runs after the saved email was filled, so its values override it; callOnClick
		// goes through onClick into login exactly as a tap would. The fill arguments only prefill
		// the form, and only when both values are present.
		if (autoLoginEmail != null && autoLoginPassword != null) {
			// Marks the session as logging in before the click; the login task's finally block
			// resets it.
			AuthSession.loginInProgress = Boolean.TRUE;

			emailField.setText(autoLoginEmail);
			passwordField.setText(autoLoginPassword);

			rememberCheckBox.setChecked(true);
			loginButton.callOnClick();
		}else
			if (fillEmail != null && fillPassword != null) {

				emailField.setText(fillEmail);
				passwordField.setText(fillPassword);

				rememberCheckBox.setChecked(true);
			}

		if (savedInstanceState != null) {
			accountPicked = savedInstanceState.getBoolean("isAccountPicked", true);
		}

		return rootView;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isAccountPicked", accountPicked);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the account picker returns the chosen account name
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			emailField.setText(data.getStringExtra("authAccount"));
		}
	}

	/**
	 * Starts one login attempt and always returns true. It shows a non-cancelable progress dialog
	 * and waits for the app version check. It then runs the task if the fragment still has an
	 * activity, and otherwise only dismisses the dialog.
	 */
	private boolean login() {
		if (!loginInProgress) {
			loginInProgress = true;

			final Runnable task = new Runnable() {
				public void run() {
					if (context != null) {
						// Concatenating with an empty string turns the Editable into a String.
						String email = "" + emailField.getText();
						String password = "" + passwordField.getText();
						Boolean saveLogin = rememberCheckBox.isChecked();

						try {
							if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
								((LoginActivity) context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(context, R.string.login_formfields_empty, Toast.LENGTH_SHORT).show();
									}
								});

							} else {

								// Check if the email already exists
								User currentuser = CorvusApplication.storage.globalGetAny("calvovio-user-" + email, null, User.class);

								// User exists - just need to login again
								if (currentuser != null && password.equals(currentuser.password) && UserSession.getAuthResponse() != null) {

									// save the logged in email
									CorvusApplication.storage.globalSetString("calvovio-last-email", email);

									// store the user specific stuff again
									currentuser.remember = saveLogin;
									// With remember off, the stored password is blanked, so the
									// next attempt with that email fails the local comparison and
									// goes to the server. For example, remember off and password
									// abc stores an empty password, so typing abc later sends a
									// server request.
									currentuser.password = saveLogin ? password : "";

									CorvusApplication.storage.globalSetAny("calvovio-user-" + email, currentuser);
									UserSession.setCurrentUser(currentuser);

									pendingLogin = false;
									onSuccess(currentuser);
								} else if (!pendingLogin) {
									// Not known here with this password: ask the server, whose answer comes back
									// through onResponse and runs this check again.
									pendingLogin = true;
									// The call is not awaited: the finally block below still
									// clears loginInProgress, which lets onResponse call login
									// again.
									AuthSession.login(context, LoginFragment.this, false, email, password, false);
								} else {
									// Reached on the second pass when the retry after the server
									// answer still does not match; clearing the flag makes the
									// next tap ask the server again.
									pendingLogin = false;
									((LoginActivity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, R.string.login_incorrect_email_password, Toast.LENGTH_SHORT).show();
										}
									});
								}

							}
						} finally {
							((LoginActivity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Dismissal is posted to the UI thread because the task runs
									// inside the version-check callback.
									dismissProgress();
								}
							});

							loginInProgress = false;
							AuthSession.loginInProgress = false;
						}
					}
				}
			};

			try {
				String title = getResources().getString(R.string.please_wait);
				String message = getResources().getString(R.string.logging_in);
				// Any failure to show the dialog is swallowed, so login proceeds without it.
				progressDialog = ProgressDialog.show(context, title, message, true, false);
			} catch (Exception e) {
			}

			ApplicationUpdateHelper.checkApplicationVersion(response -> {
				if (getActivity() != null) {
					task.run();
				} else {
					dismissProgress();
				}
			}, null);
		}

		return true;
	}

	/**
	 * Looks up the stored user for the email in the field. It restores that user's password and
	 * ticks remember only if the user opted to be remembered and the password is not blank. In
	 * every other case, including a lookup exception, it leaves the password empty and remember
	 * unticked.
	 */
	public final void fillSavedPassword() {
		String name = "" + emailField.getText();
		passwordField.setText("");
		rememberCheckBox.setChecked(false);
		String password = null;
		try {
			User user = CorvusApplication.storage.globalGetAny("calvovio-user-" + name, null, User.class);
			if (user != null && user.remember == true) {
				password = user.password;
			}
		} catch (Exception e) {
		}
		if (password != null && !TextUtil.isBlank("" + password) && (passwordField.getText().length() == 0)) {
			passwordField.setText(password);
			rememberCheckBox.setChecked(true);
		}
	}

	/**
	 * Get saved email
	 *
	 * @return the last used email, or else the first known one
	 */
	public final String loadSavedEmail() {
		String saved = null;
		// load saved email
		if (emailList != null && emailList.size() > 0) {
			saved = (String) emailList.get(0);
		}
		// load the last email used
		String lastEmail = CorvusApplication.storage.globalGetString("calvovio-last-email", null);
		// A stored last email wins over the first known email.
		if (lastEmail != null) {
			saved = lastEmail;
		}
		// if there was no last email saved
		if (lastEmail == null) {
			// Without a last email, the drop-down opens on any touch so the user can pick an
			// account; returning false lets the field still handle the touch.
			emailField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					emailField.showDropDown();
					return false;
				}
			});
		}
		// Bound on every call, so suggestions come from emailList even when a last email exists.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emailList);
		emailField.setAdapter(adapter);
		return saved;
	}

	public final void dismissProgress() {
		// Nulling the dialog makes repeated calls harmless; exceptions from dismissing are
		// ignored.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onClick(View view) {

		// Views are matched by identity against fresh lookups in rootView.
		if (view == rootView.findViewById(R.id.login_button)) {

			login();
		} else if (view == rootView.findViewById(R.id.create_new_account)) {
			if (context != null) {
				LoginActivity activity = (LoginActivity) context;

				Bundle bundle = new Bundle();
				FragmentType fragmentType = FragmentType.REGISTRATION_TYPE_SELECT_FRAGMENT;

				Fragment newFragment = LoginActivity.createFragment(fragmentType, bundle);
				activity.replaceFragment(newFragment, fragmentType);
			}
		} else if (view == rootView.findViewById(R.id.forgot_password)) {
			// Opens the password reset page under the app's base URL with an ACTION_VIEW intent.
			String url = CorvusApplication.getBaseUrl() + "/forgotten-password/";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	@Override
	public final void onResponse(final Object result) {
		((LoginActivity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Stores the user from the server as current, then re-runs login on the UI thread.
				// That pass repeats the local check, which completes only if the stored record now
				// matches; otherwise pendingLogin makes it report wrong credentials.
				UserSession.setCurrentUser((User) result);
				LoginFragment.this.login();

			}
		});
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// Keeps the progress dialog from outliving the fragment.
		dismissProgress();

	}

	@Override
	public final void onSuccess(Object user) {
		// Refreshes context from the current activity, so a detached fragment opens nothing.
		context = getActivity();
		
		if(context == null)
			return;
		
		((LoginActivity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (context != null)
					((LoginActivity) context).openMainScreen();
			}
		});

	}
}
