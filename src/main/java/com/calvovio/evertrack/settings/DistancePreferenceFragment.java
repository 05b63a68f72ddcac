/*
 * Lets the user choose metric or imperial distance units with two mutually exclusive checkboxes.
 * The current unit comes from the user configuration held by UserSession. Each accepted change
 * writes the new unit into that configuration object and saves it.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.helper.UserSession;

public class DistancePreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener

{

    private CheckBoxPreference pref_category_unit_imperial;
    private CheckBoxPreference pref_category_unit_metric;

    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.distance_preference);

        this.pref_category_unit_imperial = findPreference("prefSettingsUnitImperial");

        this.pref_category_unit_metric = findPreference("prefSettingsUnitMetric");

        UnitDistanceType unitDistanceType = UserSession.getUserConfiguration().unitType;

        this.pref_category_unit_imperial.setChecked(unitDistanceType == UnitDistanceType.IMPERIAL);

        this.pref_category_unit_metric.setChecked(unitDistanceType == UnitDistanceType.METRIC);

        this.pref_category_unit_imperial.setOnPreferenceChangeListener(this);

        this.pref_category_unit_metric.setOnPreferenceChangeListener(this);

    }

    @Override

    public boolean onPreferenceChange(Preference preference, Object newValue)

    {

        // Returning false vetoes unchecking, so the selected unit cannot be turned off directly;
        // the user has to tap the other unit.
        if (!(boolean)newValue) return false;

        this.pref_category_unit_imperial.setChecked(false);

        this.pref_category_unit_metric.setChecked(false);

        // Any key other than the imperial one falls through to metric, so this listener assumes it
        // is attached only to these two preferences.
        if(preference.getKey().equals("prefSettingsUnitImperial"))

        {

            UserSession.getUserConfiguration().unitType = UnitDistanceType.IMPERIAL;

            // The configuration is changed in place, and only this save call makes the change
            // persist.
            UserSession.saveUserConfiguration();

            this.pref_category_unit_imperial.setChecked(true);

            return true;

        }

        UserSession.getUserConfiguration().unitType = UnitDistanceType.METRIC;

        UserSession.saveUserConfiguration();

        this.pref_category_unit_metric.setChecked(true);

        return true;

    }

}
