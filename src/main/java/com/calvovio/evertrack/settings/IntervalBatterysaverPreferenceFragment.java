/*
 * Single-choice list of battery-saving tracking intervals, built on RadioButtonPreferenceFragment.
 * The XML keys are the interval values written as text. getValue converts the stored
 * intervalBatterySaving to that form to pick the checked box. saveValue parses the tapped key,
 * saves the configuration and calls notifyTrackingChanged when a service holder exists.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.helper.UserSession;

import app.session.TrackingServiceBinder;

public class IntervalBatterysaverPreferenceFragment extends RadioButtonPreferenceFragment

{




    @Override

    public String getValue()

    {

            return Integer.toString( UserSession.getUserConfiguration().intervalBatterySaving);

    }



    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.interval_batterysaver_preference);

        super.onCreatePreferences(savedInstanceState, rootKey);

    }



    @Override

    public void saveValue(String selectedValue)

    {

        int interval = Integer.parseInt(selectedValue);

        UserSession.getUserConfiguration().intervalBatterySaving = interval;

        UserSession.saveUserConfiguration();

        TrackingServiceBinder trackingServiceHolder = TrackingController.trackingServiceHolder;

        // Without a bound service holder, the new interval is only saved to the configuration.
        if(trackingServiceHolder != null)

        {

            trackingServiceHolder.service.notifyTrackingChanged();

        }

    }

}
