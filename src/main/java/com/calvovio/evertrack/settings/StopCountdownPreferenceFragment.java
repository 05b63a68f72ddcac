/*
 * Single-choice list of trip close timeouts, built on RadioButtonPreferenceFragment. getValue maps
 * the stored tripCloseTimeout to an option key and treats 0 as 3, so with nothing saved the "3"
 * option is checked. saveValue parses the tapped key and saves it.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.UserSession;

public class StopCountdownPreferenceFragment extends RadioButtonPreferenceFragment

{




    @Override

    public String getValue()

    {

        int tripCloseTimeout = UserSession.getUserConfiguration().tripCloseTimeout;

        // 0 means not set yet; fall back to the default of 3
        if(tripCloseTimeout==0) tripCloseTimeout=3;

        return Integer.toString(tripCloseTimeout);

    }



    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.stop_countdown_preference);

        super.onCreatePreferences(savedInstanceState, rootKey);

    }



    @Override

    public void saveValue(String selectedValue)

    {

        // Option keys must be integer text, or parseInt throws NumberFormatException.
        int interval = Integer.parseInt(selectedValue);

        UserSession.getUserConfiguration().tripCloseTimeout = interval;

        UserSession.saveUserConfiguration();

    }



}
