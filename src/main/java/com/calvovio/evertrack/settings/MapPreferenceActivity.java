/*
 * Lets the user pick one of three map types (OpenStreetMap, Mapbox streets, or Mapbox streets with
 * satellite) through checkboxes used as a radio group. onCreate ties each box to this listener and
 * ticks the one matching the configured mapType. onPreferenceChange refuses unticks, clears all
 * three boxes and stores the tapped type with SettingsWriter.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.MapType;
import com.calvovio.evertrack.helper.ConfigurationProvider;
import com.calvovio.evertrack.helper.SettingsWriter;

public class MapPreferenceActivity
extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private CheckBoxPreference  openStreetPreference;
	private CheckBoxPreference  mapboxStreetPreference;
	private CheckBoxPreference  satellitePreference;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.map_preference);
		
		openStreetPreference = (CheckBoxPreference) findPreference("prefSettingsMapOpenstreet");
		mapboxStreetPreference = (CheckBoxPreference) findPreference("prefSettingsMapMapboxStreet");
		satellitePreference = (CheckBoxPreference) findPreference("prefSettingsMapMapboxStreetSatellite");
		
		openStreetPreference.setOnPreferenceChangeListener(this);
		mapboxStreetPreference.setOnPreferenceChangeListener(this);
		satellitePreference.setOnPreferenceChangeListener(this);
		
		// initial state and setup
		MapType mapType = ConfigurationProvider.getConfiguration().mapType;
		// A mapType matching none of the three leaves every box unticked.
		satellitePreference.setChecked(mapType == MapType.MAPBOX_STREETS_SATELLITE);
		mapboxStreetPreference.setChecked(mapType == MapType.MAPBOX_STREETS);
		openStreetPreference.setChecked(mapType == MapType.OPENSTREET);
		
		// screen always on in this activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Vetoing an untick stops the user from leaving no map type chosen.
		if (!(Boolean) newValue) return false;  // act only if check
		satellitePreference.setChecked(false);
		mapboxStreetPreference.setChecked(false);
		openStreetPreference.setChecked(false);
		// The final else handles any key other than the two named ones; with three boxes
		// listening, that is the satellite box.
		if(preference.getKey().equals("prefSettingsMapOpenstreet")) {
			// OPENSTREETMAP
			SettingsWriter.setMapType(MapType.OPENSTREET);
			openStreetPreference.setChecked(false);
		} else if (preference.getKey().equals("prefSettingsMapMapboxStreet")) {
			// MAPBOX STREETS
			SettingsWriter.setMapType(MapType.MAPBOX_STREETS);
			mapboxStreetPreference.setChecked(true);
		} else {
			// MAPBOX SATELLITE AND STREET
			SettingsWriter.setMapType(MapType.MAPBOX_STREETS_SATELLITE);
			satellitePreference.setChecked(true);
		}
		// Returning true lets the framework apply newValue, which is true here, to the tapped
		// checkbox.
		return true;
	}
}
