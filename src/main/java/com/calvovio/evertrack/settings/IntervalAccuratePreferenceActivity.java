/*
 * Lets the user choose the accurate-mode interval from 30, 60, 120 or 180, each shown as a
 * checkbox whose preference key is the number as text. onCreate ticks the box equal to the
 * configured intervalAccurate value and listens to all four. onPreferenceChange saves the chosen
 * value with SettingsWriter and leaves only its box ticked. It then asks the running
 * ModeController, if there is one, to refresh its mode handler.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.calvovio.evertrack.ModeController;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.ConfigurationProvider;
import com.calvovio.evertrack.helper.SettingsWriter;

public class IntervalAccuratePreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private CheckBoxPreference interval30Preference;
	private CheckBoxPreference interval60Preference;
	private CheckBoxPreference interval120Preference;
	private CheckBoxPreference interval180Preference;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.interval_accurate_preference);

		interval30Preference = (CheckBoxPreference) findPreference("30");
		interval60Preference = (CheckBoxPreference) findPreference("60");
		interval120Preference = (CheckBoxPreference) findPreference("120");
		interval180Preference = (CheckBoxPreference) findPreference("180");
				
		// initial state
		int interval = ConfigurationProvider.getConfiguration().intervalAccurate;
		// A configured interval outside these four values leaves every box unticked until the user
		// picks one.
		interval30Preference.setChecked(interval == 30);
		interval60Preference.setChecked(interval == 60);
		interval120Preference.setChecked(interval == 120);
		interval180Preference.setChecked(interval == 180);
			
		interval30Preference.setOnPreferenceChangeListener(this);
		interval60Preference.setOnPreferenceChangeListener(this);
		interval120Preference.setOnPreferenceChangeListener(this);
		interval180Preference.setOnPreferenceChangeListener(this);
		
		// screen always on in this activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Refusing an untick means tapping the ticked box does nothing, so one interval stays
		// selected.
		if (!(Boolean)newValue) return false;  // act only if check
		interval30Preference.setChecked(false);
		interval60Preference.setChecked(false);
		interval120Preference.setChecked(false);
		interval180Preference.setChecked(false);
		// The four checks are separate ifs, but the keys are distinct, so at most one matches. For
		// key "120", setIntervalAccurate(120) is stored and only interval120Preference is ticked.
		if (preference.getKey().equals("30")) {
			SettingsWriter.setIntervalAccurate(30);
			interval30Preference.setChecked(true);
		}
		if (preference.getKey().equals("60")) {
			SettingsWriter.setIntervalAccurate(60);
			interval60Preference.setChecked(true);
		}
		if (preference.getKey().equals("120")) {
			SettingsWriter.setIntervalAccurate(120);
			interval120Preference.setChecked(true);
		}
		if (preference.getKey().equals("180")) {
			SettingsWriter.setIntervalAccurate(180);
			interval180Preference.setChecked(true);
		}

		// inform mode controller
		if(ModeController.instance != null) ModeController.instance.getModeHandler().refresh();
		
		return true;
	}

}
