/*
 * Lets the user pick a stop countdown of 3, 5 or 10 from three checkboxes that act as a radio
 * group. The starting value is read through SettingsWriter.getStopCountdown, and a tap stores the
 * new value through SettingsWriter.setStopCountdown.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.SettingsWriter;

public class StopCountdownPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private CheckBoxPreference countdown3Preference;
	private CheckBoxPreference countdown5Preference;
	private CheckBoxPreference countdown10Preference;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.stop_countdown_preference);

		countdown3Preference = (CheckBoxPreference) findPreference("prefSettingsDrivingDetectorCountdown3");
		countdown5Preference = (CheckBoxPreference) findPreference("prefSettingsDrivingDetectorCountdown5");
		countdown10Preference = (CheckBoxPreference) findPreference("prefSettingsDrivingDetectorCountdown10");

		// initial state
		int countdown = SettingsWriter.getStopCountdown();
		// Any other stored countdown leaves all three boxes unticked.
		countdown3Preference.setChecked(countdown == 3);
		countdown5Preference.setChecked(countdown == 5);
		countdown10Preference.setChecked(countdown == 10);
		
		countdown3Preference.setOnPreferenceChangeListener(this);
		countdown5Preference.setOnPreferenceChangeListener(this);
		countdown10Preference.setOnPreferenceChangeListener(this);

		// screen always on in this activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Vetoing an untick keeps the current countdown ticked.
		if (!(Boolean)newValue) return false;  // act only if check
		// All three boxes are cleared first, then the matching branch re-ticks one. For the key
		// ending in 5, setStopCountdown(5) is stored and countdown5Preference is ticked.
		countdown3Preference.setChecked(false);
		countdown5Preference.setChecked(false);
		countdown10Preference.setChecked(false);
		if(preference.getKey().equals("prefSettingsDrivingDetectorCountdown10")) {
			SettingsWriter.setStopCountdown(10);
			countdown10Preference.setChecked(true);
		} else if (preference.getKey().equals("prefSettingsDrivingDetectorCountdown5")) {
			SettingsWriter.setStopCountdown(5);
			countdown5Preference.setChecked(true);
		} else if (preference.getKey().equals("prefSettingsDrivingDetectorCountdown3")) {
			SettingsWriter.setStopCountdown(3);
			countdown3Preference.setChecked(true);
		}
		// Returning true accepts the change, so the tapped box keeps the tick set above.
		return true;
	}

}
