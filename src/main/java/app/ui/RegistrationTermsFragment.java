/*
 * Last step of registration: the user accepts the terms and may opt into the newsletter, and the
 * sign-up button posts all registration data to the server. Name, company, email, password,
 * account type and the email-confirmed flag come from the fragment arguments; the device timezone
 * and the locale's country are added here. The context saved in onAttach supplies strings and
 * dialogs and serves as the LoginActivity. The result is handled by a complete callback plus
 * success and error callbacks.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.ApiRequest;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.DialogUtils;
import com.calvovio.evertrack.HttpMethod;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.EntityBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RegistrationTermsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Stored in onAttach and also cast to LoginActivity, so the fragment only works inside that
	 * activity.
	 */
	public Context context;
	/**
	 * Set when the request starts and kept on the fragment, which every callback receives.
	 */
	public ProgressDialog progressDialog;
	public CheckBox newsletterCheckBox;
	public CheckBox termsCheckBox;
	public Button signUpButton;

	public RegistrationTermsFragment() {}

	@Override
	public final void onAttach(Context activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registration_terms, container, false);

		newsletterCheckBox = view.findViewById(R.id.checkbox_newsletter);
		termsCheckBox = view.findViewById(R.id.checkbox_terms);
		signUpButton = view.findViewById(R.id.button_sign_up);
		signUpButton.setOnClickListener(this);

		// Both links are built from the configured base URL and inserted into the terms string;
		// LinkMovementMethod makes the links in the rendered HTML tappable.
		String linkTerms = CorvusApplication.getBaseUrl().concat("/terms-and-conditions/");
		String linkPolicy = CorvusApplication.getBaseUrl().concat("/privacy-policy/");
		String termsText = context.getString(R.string.registration_business_text_accept_terms, linkTerms, linkPolicy);

		TextView textAcceptTerms = view.findViewById(R.id.text_accept_terms);
		textAcceptTerms.setText(Html.fromHtml(termsText));
		textAcceptTerms.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	@Override
	public final void onClick(View v) {
		// If the terms box is unchecked, an error dialog is shown, nothing is sent and the button
		// stays enabled.
		if (!termsCheckBox.isChecked()) {
			DialogUtils.showMessage(context, "Error", "You must accept our \"Terms and Conditions\" and \"Privacy Policy\" in order to register to our services.");
		} else {
			// Disabling the button first means a second tap cannot send a second registration
			// while this one is in progress.
			signUpButton.setEnabled(false);
			final String title = context.getString(R.string.please_wait);
			final String message = context.getString(R.string.registration_business_progressdialog_content);
			// The last two arguments make the dialog indeterminate and not cancellable by the
			// user.
			progressDialog = ProgressDialog.show(context, title, message, true, false);

			// get business registration data
			Bundle inputData = getArguments();
			String accountType = inputData.getString("account_type");
			String name = inputData.getString("name");
			String company = inputData.getString("company");
			String email = inputData.getString("email");
			String password = inputData.getString("password");
			// getBoolean returns false when the key is missing, so an absent flag is sent as "0".
			boolean emailConfirmed = inputData.getBoolean("email_confirmed");

			// get current activity
			LoginActivity activity = (LoginActivity) context;

			boolean marketingEmails = newsletterCheckBox.isChecked();
			// This is always true here, because this branch runs only when the terms box is
			// checked, so acceptEULA is sent as "1".
			boolean acceptEULA = termsCheckBox.isChecked();

			final String originName = "evertrack";

			ApiRequest request = new ApiRequest(HttpMethod.METHOD_POST, "/api/v2/registration");
			EntityBuilder entityBuilder = EntityBuilder.create();

			// device timezone as a GMT offset, e.g. "GMT+02:00"
			TimeZone timeZone = TimeZone.getDefault();
			// getOffset at the current instant includes daylight saving. A Java remainder keeps
			// the dividend's sign, which is why both parts go through Math.abs. For example,
			// -18000000 ms gives hours 5 and minutes 0, so "GMT-05:00"; +19800000 ms gives hours 5
			// and minutes 30, so "GMT+05:30"; 0 gives plain "GMT".
			int offset = timeZone.getOffset(Calendar.getInstance(timeZone).getTimeInMillis());
			String offsetText = String.format(Locale.ENGLISH, "%02d:%02d", Math.abs(offset / 3600000), Math.abs(offset / 60000 % 60));
			String timezone = offset != 0 ? "GMT" + (offset >= 0 ? "+" : "-") + offsetText : "GMT";

			NameValuePair itemOrigin = new BasicNameValuePair("origin", originName);
			NameValuePair itemEmail = new BasicNameValuePair("email", email);
			NameValuePair itemName = new BasicNameValuePair("name", name);
			NameValuePair itemPassword = new BasicNameValuePair("password", password);
			NameValuePair itemTimezone = new BasicNameValuePair("timezone", timezone);
			// The country is the region code of the app configuration's locale, and it is empty
			// when that locale has none.
			NameValuePair itemCountry = new BasicNameValuePair("country", CorvusApplication.instance.getResources().getConfiguration().locale.getCountry());
			NameValuePair itemAccountType = new BasicNameValuePair("accountType", accountType);
			// Each boolean is sent as the string "1" or "0".
			NameValuePair itemMarketingEmail = new BasicNameValuePair("marketingEmails", marketingEmails ? "1" : "0");
			NameValuePair itemAcceptEULA = new BasicNameValuePair("acceptEULA", acceptEULA ? "1" : "0");
			NameValuePair itemEmailConfirmed = new BasicNameValuePair("isEmailConfirmed", emailConfirmed ? "1" : "0");
			NameValuePair itemCompanyName = new BasicNameValuePair("companyName", company);

			// setParameters turns these pairs into a URL-encoded form body.
			entityBuilder.setParameters(itemOrigin, itemEmail, itemName, itemPassword, itemTimezone, itemCountry,
					itemAccountType, itemMarketingEmail, itemAcceptEULA, itemEmailConfirmed, itemCompanyName);
			request.setEntity(entityBuilder);

			// The complete callback receives the email-confirmed flag, the email and the password.
			final RegistrationCompleteCallback completeCallback = new RegistrationCompleteCallback(this, activity, emailConfirmed, email, password);
			// Same class for both outcomes; only the last argument differs, 0 for success and 1
			// (the error dialog) for error.
			final ServerResponseCallback successCallback = new ServerResponseCallback(this, activity, 0);
			final ServerResponseCallback errorCallback = new ServerResponseCallback(this, activity, 1);

			ApiRequest.send(request);
			request.setCompleteCallback(completeCallback);
			request.setSuccessCallback(successCallback);
			request.setErrorCallback(errorCallback);
		}
	}
}
