/*
 * Lets the user choose which modules appear on the main screen, with one checkbox per module key.
 * onCreatePreferences maps each listed key to its checkbox in preferenceList and sets it from
 * UserConfiguration.isModuleEnabled. Any change rebuilds moduleList from every checkbox still in
 * the main screen category and saves it. onResume applies supervisor mode: the start/stop entry is
 * always forced on and hidden, and in supervisor mode the map entry is also forced on and five
 * entries are removed from the category.
 */
package com.calvovio.evertrack.settings;

import util.ScreenHelpers;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.UserConfiguration;

import java.util.HashMap;

public class MainScreenPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener

{

    private PreferenceCategory pref_category_main_screen;







    /**
     * Keyed by preference key; it is filled once in onCreatePreferences and read by
     * applySupervisorMode.
     */
    private HashMap<String, CheckBoxPreference> preferenceList=new HashMap<String, CheckBoxPreference>();





    private void applySupervisorMode(boolean isSupervisorMode)

    {

        // Calling setChecked directly does not go through onPreferenceChange, so this forced state
        // reaches moduleList only with the next saved change.
        this.preferenceList.get("prefSettingsMainScreenStartStop").setChecked(true);

        this.preferenceList.get("prefSettingsMainScreenStartStop").setVisible(false);

        if(isSupervisorMode)

        {

            try

            {

                this.preferenceList.get("prefSettingsMainScreenEnterToMap").setChecked(true);

                this.preferenceList.get("prefSettingsMainScreenEnterToMap").setVisible(false);

                // Removed entries leave the category, so onPreferenceChange, which walks the
                // category, no longer writes their moduleList values.
                this.pref_category_main_screen.removePreference(this.preferenceList.get("prefSettingsMainScreenStartStop"));

                this.pref_category_main_screen.removePreference(this.preferenceList.get("prefSettingsMainScreenSSendSOSMessage"));

                this.pref_category_main_screen.removePreference(this.preferenceList.get("prefSettingsMainScreenReportAnEvent"));

                this.pref_category_main_screen.removePreference(this.preferenceList.get("prefSettingsMainScreenAvailability"));

                this.pref_category_main_screen.removePreference(this.preferenceList.get("prefSettingsMainScreenOdometer"));

            }

            catch(Exception ex)

            {

            }

        }

    }

    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.main_screen_preference);

        String[] preferenceCategoryList = new String[]

        {

                "prefSettingsMainScreenStartStop",

                "prefSettingsMainScreenEnterToMap",

                "prefSettingsMainScreenSSendSOSMessage",

                "prefSettingsMainScreenReportAnEvent",

                "prefSettingsMainScreenOdometer",

                "prefSettingsMainScreenAvailability",

                "prefSettingsMainScreenTemperature",

                "prefSettingsMainScreenRequestFeature",

        };

        this.pref_category_main_screen = findPreference("prefMainScreenTitleKey");

        for(String key: preferenceCategoryList)

        {

            // Every listed key must exist in main_screen_preference, because the listener is
            // attached to the lookup result right away.
            this.preferenceList.put(key, findPreference(key));

            this.preferenceList.get(key).setOnPreferenceChangeListener(this);

        }

        UserConfiguration userConfiguration = UserSession.getUserConfiguration();

        for(String key: preferenceCategoryList)

        {

            this.preferenceList.get(key).setChecked(userConfiguration.isModuleEnabled(key));

        }

    }

    @Override

    public boolean onPreferenceChange(Preference preference, Object newValue)

    {

        HashMap<String, Boolean> moduleList = UserSession.getUserConfiguration().moduleList;

        // moduleList is rebuilt from the whole category, not just the changed key. The changed
        // checkbox still shows its old state during this callback, so newValue is used for that
        // one.
        for (int i = 0; i < this.pref_category_main_screen.getPreferenceCount() ; i++)

        {

            // Every preference left in the category must be a CheckBoxPreference, or this cast
            // throws.
            CheckBoxPreference checkbox = (CheckBoxPreference) this.pref_category_main_screen.getPreference(i);

            String key = checkbox.getKey();

            if(key.equals(preference.getKey()))

            {

                moduleList.put(key, (boolean)newValue);

                continue;

            }

            moduleList.put(key, checkbox.isChecked());

        }

        UserSession.getUserConfiguration().moduleList = moduleList;

        UserSession.saveUserConfiguration();

        return true;

    }

    @Override

    public void onResume()

    {

        super.onResume();

        // Supervisor mode is read again on every resume, not only when the preferences are
        // created.
        applySupervisorMode(ScreenHelpers.isSupervisorMode());

    }

}
