/*
 * Lets a developer pick one of two log levels, debug or normal, shown as two checkboxes that
 * behave like radio buttons. onCreatePreferences reads the stored "developer-mode-loglevel"
 * string, which defaults to "normal", and checks the matching box. onPreferenceChange then writes
 * the chosen level back to global storage.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.view.MultiLineCheckboxPreference;

public class DeveloperModeLoglevelPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener

{

    private MultiLineCheckboxPreference pref_level_debug;
    private MultiLineCheckboxPreference pref_level_normal;

    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.developer_mode_loglevel_preference);

        this.pref_level_debug = findPreference("level_debug");

        this.pref_level_normal = findPreference("level_normal");

        // A stored value other than "debug" or "normal" leaves both boxes unchecked.
        String logLevel = CorvusApplication.storage.globalGetString("developer-mode-loglevel", "normal");

        this.pref_level_debug.setChecked(logLevel.equals("debug"));

        this.pref_level_normal.setChecked(logLevel.equals("normal"));

        this.pref_level_normal.setOnPreferenceChangeListener(this);

        this.pref_level_debug.setOnPreferenceChangeListener(this);

    }

    @Override

    public boolean onPreferenceChange(Preference preference, Object newValue)

    {



        // Returning false vetoes an uncheck, so tapping the box that is already checked cannot
        // leave the screen with no level selected.
        if (!(boolean)newValue) return false;

        // Both boxes are cleared first, and only the tapped one is checked again after its level
        // has been saved.
        this.pref_level_debug.setChecked(false);

        this.pref_level_normal.setChecked(false);

        if(preference.getKey().equals("level_normal"))
        {

            CorvusApplication.storage.globalSetString("developer-mode-loglevel", "normal");

            this.pref_level_normal.setChecked(true);

            return true;
        }


        if(preference.getKey().equals("level_debug"))
        {

            CorvusApplication.storage.globalSetString("developer-mode-loglevel", "debug");

            this.pref_level_debug.setChecked(true);

        }


        return true;

    }



}
