/*
 * Single-choice list of accurate-mode tracking intervals, built on RadioButtonPreferenceFragment.
 * The option keys are the interval numbers written as text. getValue turns the stored int into the
 * key of the box to check. saveValue parses the chosen key back to an int, saves it and notifies
 * the tracking service if one is bound.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.helper.UserSession;

import app.session.TrackingServiceBinder;

public class IntervalAccuratePreferenceFragment extends RadioButtonPreferenceFragment

{


    @Override

    public String getValue()

    {

        return Integer.toString( UserSession.getUserConfiguration().intervalAccurate);

    }

    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        // The XML has to be loaded before the base class looks up its "options" category.
        addPreferencesFromResource(R.xml.interval_accurate_preference);

        super.onCreatePreferences(savedInstanceState, rootKey);

    }



    @Override

    public void saveValue(String selectedValue)

    {

        int interval = Integer.parseInt(selectedValue);

        UserSession.getUserConfiguration().intervalAccurate = interval;

        UserSession.saveUserConfiguration();

        TrackingServiceBinder trackingServiceHolder = TrackingController.trackingServiceHolder;

        if(trackingServiceHolder != null)

        {

            trackingServiceHolder.service.notifyTrackingChanged();

        }

    }

}
