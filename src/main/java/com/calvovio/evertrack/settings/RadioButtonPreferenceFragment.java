/*
 * Base class for single-choice screens. A subclass loads its XML, whose "options" category holds
 * one CheckBoxPreference per choice, and then calls super.onCreatePreferences. getValue supplies
 * the key to check, and saveValue receives the key the user picks. The base versions return null
 * and do nothing, so a subclass has to override getValue or the equals call in setup throws.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import java.util.HashMap;
import java.util.Iterator;

// Treats the checkboxes of the "options" category as a single-choice group
public class RadioButtonPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener

{

    /**
     * Maps each option key to its checkbox; onPreferenceChange walks this map to check the tapped
     * box and uncheck all the others.
     */
    protected HashMap<String, CheckBoxPreference> checkboxes=new HashMap<String, CheckBoxPreference>();

    public String getValue()

    {



        return null;

    }

    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        // getPreferenceScreen is set only after the subclass has added its XML, so this has to run
        // after addPreferencesFromResource.
        PreferenceCategory options = this.getPreferenceScreen().findPreference("options");

        for(int i = 0; i < options.getPreferenceCount(); i++)

        {

            CheckBoxPreference checkbox = (CheckBoxPreference) options.getPreference(i);

            if(checkbox!=null)

            {

                checkbox.setChecked(getValue().equals(checkbox.getKey()));

                checkbox.setOnPreferenceChangeListener(this);

            }

            checkboxes.put(checkbox.getKey(), checkbox);

        }

    }

    @Override

    public boolean onPreferenceChange(Preference preference, Object newValue)

    {

        // Unchecking is vetoed, so the choice changes only when the user taps another option.
        if (!(boolean)newValue) return false;

        Iterator<String> it = checkboxes.keySet().iterator();

        while(it.hasNext())

        {

            String key=it.next();

            CheckBoxPreference pref=checkboxes.get(key);

            if(key.equals(preference.getKey()))

            {

                // saveValue runs before the tapped box is checked, and the key itself is the value
                // passed; for example, a box keyed "5" is saved as "5".
                this.saveValue(key);

                pref.setChecked(true);

            }

            else

            {

                pref.setChecked(false);

            }

        }

        return true;

    }

    public void saveValue(String selectedValue)

    {



    }

}
