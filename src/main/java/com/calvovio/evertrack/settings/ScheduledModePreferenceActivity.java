/*
 * Lets the user choose what scheduled mode does, either stop tracking or notify the user, through
 * two checkboxes whose keys are the ScheduledMode constant names. Their titles come from string
 * resources parsed as HTML, so markup in those strings is rendered. The initial tick follows the
 * configured scheduledMode, and a tap saves the new mode through SettingsWriter, leaving just that
 * box ticked.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.WindowManager;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.ScheduledMode;
import com.calvovio.evertrack.helper.ConfigurationProvider;
import com.calvovio.evertrack.helper.SettingsWriter;
import com.calvovio.evertrack.view.MultiLineCheckboxPreference;

public class ScheduledModePreferenceActivity
	extends PreferenceActivity
	implements Preference.OnPreferenceChangeListener {
	
	private MultiLineCheckboxPreference stopTrackingPreference;
	private MultiLineCheckboxPreference notifyUserPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.scheduled_mode_preference);
		stopTrackingPreference =  (MultiLineCheckboxPreference) findPreference("STOP_TRACKING");
		notifyUserPreference = (MultiLineCheckboxPreference) findPreference("NOTIFY_USER");

        // set html format
        stopTrackingPreference.setTitle(Html.fromHtml(getString(R.string.pref_category_stop_mode_text)));
        notifyUserPreference.setTitle(Html.fromHtml(getString(R.string.pref_category_notify_mode_text)));

		// initial state
		ScheduledMode type = ConfigurationProvider.getConfiguration().scheduledMode;
		// A scheduledMode equal to neither constant leaves both boxes unticked.
		stopTrackingPreference.setChecked(type == ScheduledMode.STOP_TRACKING);
		notifyUserPreference.setChecked(type == ScheduledMode.NOTIFY_USER);
		
		stopTrackingPreference.setOnPreferenceChangeListener(this);
		notifyUserPreference.setOnPreferenceChangeListener(this);

		// screen always on in this activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// An untick is refused, so once a mode is chosen one box always stays ticked.
		if (!(Boolean) newValue) return false;  // act only if check
		stopTrackingPreference.setChecked(false);
		notifyUserPreference.setChecked(false);
		// Both boxes were cleared above, and only the branch for the tapped key re-ticks one. For
		// example, a tap on "NOTIFY_USER" stores NOTIFY_USER and ticks notifyUserPreference.
		if(preference.getKey().equals("NOTIFY_USER")) {
				SettingsWriter.setScheduledMode(ScheduledMode.NOTIFY_USER);
			notifyUserPreference.setChecked(true);
		}else if(preference.getKey().equals("STOP_TRACKING")) {
			SettingsWriter.setScheduledMode(ScheduledMode.STOP_TRACKING);
			stopTrackingPreference.setChecked(true);
		}
		return true;
	}

}
