/*
 * Lets the user pick imperial or metric distance units through two checkboxes that behave as a
 * radio pair. The initial ticks come from the unit type in the current configuration. A tick on
 * either box is written through SettingsWriter and the other box is cleared, while an untick is
 * refused.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.helper.ConfigurationProvider;
import com.calvovio.evertrack.helper.SettingsWriter;

public class DistancePreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference imperialPreference;
	private CheckBoxPreference metricPreference;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.distance_preference);

		imperialPreference = (CheckBoxPreference) findPreference("prefSettingsUnitImperial");
		metricPreference = (CheckBoxPreference) findPreference("prefSettingsUnitMetric");

		// initial state
		UnitDistanceType interval = ConfigurationProvider.getConfiguration().unitType;
		// If the configured unit is neither IMPERIAL nor METRIC, neither box starts ticked.
		imperialPreference.setChecked(interval == UnitDistanceType.IMPERIAL);
		metricPreference.setChecked(interval == UnitDistanceType.METRIC);
		
		imperialPreference.setOnPreferenceChangeListener(this);
		metricPreference.setOnPreferenceChangeListener(this);

		// screen always on in this activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Vetoing an untick keeps the currently chosen unit ticked.
		if (!(Boolean)newValue) return false;  // act only if check
		imperialPreference.setChecked(false);
		metricPreference.setChecked(false);
		// Any key other than the imperial one falls to METRIC; since only these two boxes have
		// this listener, that branch covers the metric box.
		if (preference.getKey().equals("prefSettingsUnitImperial")) {
			// IMPERIAL
			SettingsWriter.setUnitType(UnitDistanceType.IMPERIAL);
			imperialPreference.setChecked(true);
		} else {
			// METRIC
			SettingsWriter.setUnitType(UnitDistanceType.METRIC);
			metricPreference.setChecked(true);
		}
		return true;
	}

}
