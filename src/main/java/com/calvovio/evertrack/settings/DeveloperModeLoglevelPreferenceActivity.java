/*
 * Presents the log level as two mutually exclusive checkboxes, "normal" and "debug", that behave
 * like a radio group. onCreate reads the current level from DeveloperModeHelper to set the initial
 * ticks and registers this activity as the change listener for both. onPreferenceChange then
 * stores the picked level and re-ticks only that box.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.DeveloperModeHelper;
import com.calvovio.evertrack.view.MultiLineCheckboxPreference;

public class DeveloperModeLoglevelPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private MultiLineCheckboxPreference levelNormalPreference;
	private MultiLineCheckboxPreference levelDebugPreference;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.developer_mode_loglevel_preference);

        levelDebugPreference = (MultiLineCheckboxPreference) findPreference("level_debug");
        levelNormalPreference = (MultiLineCheckboxPreference) findPreference("level_normal");
		
		// initial state
		String level = DeveloperModeHelper.getLogLevel();
		// A stored level other than "debug" or "normal" leaves both boxes unticked.
		levelDebugPreference.setChecked(level.equals("debug"));
		levelNormalPreference.setChecked(level.equals("normal"));
		
		levelNormalPreference.setOnPreferenceChangeListener(this);
		levelDebugPreference.setOnPreferenceChangeListener(this);

		// screen always on in this activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false on an untick vetoes it, so tapping the ticked box again does nothing and
		// one box stays ticked.
		if (!(Boolean)newValue) return false;  // act only if check
		// Clearing both boxes before re-ticking the chosen one keeps exactly one of them ticked.
		levelDebugPreference.setChecked(false);
		levelNormalPreference.setChecked(false);
		if (preference.getKey().equals("level_normal")) {
			// normal level
			DeveloperModeHelper.setLogLevel("normal");
			levelNormalPreference.setChecked(true);
		} else if (preference.getKey().equals("level_debug")) {
			// debug level
			DeveloperModeHelper.setLogLevel("debug");
			levelDebugPreference.setChecked(true);
		}
		return true;
	}

}
