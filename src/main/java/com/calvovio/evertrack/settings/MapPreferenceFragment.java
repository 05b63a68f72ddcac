/*
 * Lets the user choose one of three map styles with checkboxes that form a single-choice group.
 * The initial checks come from UserConfiguration.mapType. Each accepted tap clears all three
 * boxes, then stores and saves the MapType that matches the tapped key.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.MapType;
import com.calvovio.evertrack.helper.UserSession;

public class MapPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener

{

    private CheckBoxPreference pref_category_map_openstreet;
    private CheckBoxPreference pref_category_map_mapbox_streets;
    private CheckBoxPreference pref_category_map_mapbox_streets_satellite;

    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.map_preference);
        this.pref_category_map_openstreet = findPreference("prefSettingsMapOpenstreet");
        this.pref_category_map_mapbox_streets = findPreference("prefSettingsMapMapboxStreet");
        this.pref_category_map_mapbox_streets_satellite = findPreference("prefSettingsMapMapboxStreetSatellite");

        // The listeners are attached before the setChecked calls below, but setChecked does not
        // call the change listener, so the initial state is not saved back.
        this.pref_category_map_openstreet.setOnPreferenceChangeListener(this);
        this.pref_category_map_mapbox_streets.setOnPreferenceChangeListener(this);
        this.pref_category_map_mapbox_streets_satellite.setOnPreferenceChangeListener(this);

        MapType mapType = UserSession.getUserConfiguration().mapType;
        this.pref_category_map_mapbox_streets_satellite.setChecked(mapType == MapType.MAPBOX_STREETS_SATELLITE);
        this.pref_category_map_mapbox_streets.setChecked(mapType == MapType.MAPBOX_STREETS);
        this.pref_category_map_openstreet.setChecked(mapType == MapType.OPENSTREET);

    }

    @Override

    public boolean onPreferenceChange(Preference preference, Object newValue)

    {

        // Returning false vetoes unchecking the selected style.
        if (!(boolean)newValue) return false;

        // All three boxes are cleared first; each branch below then sets the box for its own key.
        this.pref_category_map_mapbox_streets_satellite.setChecked(false);
        this.pref_category_map_mapbox_streets.setChecked(false);
        this.pref_category_map_openstreet.setChecked(false);

        if(preference.getKey().equals("prefSettingsMapOpenstreet"))
        {
            UserSession.getUserConfiguration().mapType = MapType.OPENSTREET;
            UserSession.saveUserConfiguration();
            this.pref_category_map_openstreet.setChecked(false);
            return true;
        }

        // A key that matches neither of the first two checks falls through to the satellite style.
        if(preference.getKey().equals("prefSettingsMapMapboxStreet"))
        {
            UserSession.getUserConfiguration().mapType = MapType.MAPBOX_STREETS;
            UserSession.saveUserConfiguration();
            this.pref_category_map_mapbox_streets.setChecked(true);
            return true;
        }

        UserSession.getUserConfiguration().mapType = MapType.MAPBOX_STREETS_SATELLITE;
        UserSession.saveUserConfiguration();
        this.pref_category_map_mapbox_streets_satellite.setChecked(true);
        return true;

    }

}
