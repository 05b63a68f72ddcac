/*
 * Lets the user choose which modules appear on the main screen, with one checkbox per module key.
 * onCreate caches the checkboxes in modulePreferences by key, listens to each one and ticks them
 * from the configuration's isModuleEnabled. onResume then pins the start/stop module as ticked and
 * locked; in map-only mode it also locks the map module on and drops the others from the category.
 * Every change rebuilds the module map from the checkboxes still in the category and saves it with
 * SettingsWriter.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.WindowManager;

import com.calvovio.evertrack.FeatureFlags;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.ConfigurationProvider;
import com.calvovio.evertrack.helper.SettingsWriter;
import com.calvovio.evertrack.model.UserConfiguration;

import java.util.HashMap;

public class MainScreenPreferenceActivity
	extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private PreferenceCategory category;
	private HashMap<String, CheckBoxPreference> modulePreferences = new HashMap<String, CheckBoxPreference>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_screen_preference);

		String[] modules = {
				"prefSettingsMainScreenStartStop",
				"prefSettingsMainScreenEnterToMap",
				"prefSettingsMainScreenSSendSOSMessage",
				"prefSettingsMainScreenReportAnEvent",
				"prefSettingsMainScreenOdometer",
				"prefSettingsMainScreenAvailability",
				"prefSettingsMainScreenTemperature",
				"prefSettingsMainScreenRequestFeature"
		};

		// The category is kept so that onResume can remove modules from it and onPreferenceChange
		// can walk the ones still shown.
		category = (PreferenceCategory) findPreference("prefMainScreenTitleKey");

		// save all preferences on cache and set it
		for(String each : modules) {
			modulePreferences.put(each, (CheckBoxPreference) findPreference(each));
			modulePreferences.get(each).setOnPreferenceChangeListener(this);
		}

		// initial state
		UserConfiguration config = ConfigurationProvider.getConfiguration();
		for(String each : modules) {
			// Each module's initial tick mirrors config.isModuleEnabled for its key, before
			// onResume overrides the start/stop and map entries.
			modulePreferences.get(each).setChecked(config.isModuleEnabled(each));
		}

		// screen always on in this activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		boolean mapOnly = FeatureFlags.isMapOnlyMode();
		
		// start_stop is always checked and cannot be changed
		modulePreferences.get("prefSettingsMainScreenStartStop").setChecked(true);
		modulePreferences.get("prefSettingsMainScreenStartStop").setEnabled(false);

		// check and disable enter_to_map and remove the other modules
		if(mapOnly) {
			try {
				modulePreferences.get("prefSettingsMainScreenEnterToMap").setChecked(true);
				modulePreferences.get("prefSettingsMainScreenEnterToMap").setEnabled(false);
				
				category.removePreference(modulePreferences.get("prefSettingsMainScreenStartStop"));
				category.removePreference(modulePreferences.get("prefSettingsMainScreenSSendSOSMessage"));
				category.removePreference(modulePreferences.get("prefSettingsMainScreenReportAnEvent"));
				category.removePreference(modulePreferences.get("prefSettingsMainScreenAvailability"));
				category.removePreference(modulePreferences.get("prefSettingsMainScreenOdometer"));
			} catch(Exception e) {
				// ignored
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Entries are put into the configuration's moduleList map, and that same map is then
		// passed to setModuleList.
		HashMap<String,Boolean> map = ConfigurationProvider.getConfiguration().moduleList;
		for (int i = 0; i < category.getPreferenceCount(); i++) {
			CheckBoxPreference pref = (CheckBoxPreference) category.getPreference(i);
			// The listener runs before the checkbox changes, so the tapped preference's state is
			// taken from newValue while every other visible one uses its current isChecked. For
			// example, unticking the odometer writes false for it and the present ticks for the
			// rest. Modules removed from the category are not visited, so their entries in the map
			// keep their earlier values.
			if (pref.getKey().equals(preference.getKey())) {
				map.put(pref.getKey(), (Boolean)newValue);
			} else {
				map.put(pref.getKey(), pref.isChecked());
			}
		}
		SettingsWriter.setModuleList(map);
		return true;
	}

}
