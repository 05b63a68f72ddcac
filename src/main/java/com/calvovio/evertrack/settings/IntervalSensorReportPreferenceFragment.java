/*
 * Single-choice list of sensor report intervals, built on RadioButtonPreferenceFragment and keyed
 * by the interval values written as text. saveValue stores the parsed interval and, when a
 * TemperatureService instance exists, restarts that service's report cycle.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.service.TemperatureService;

public class IntervalSensorReportPreferenceFragment extends RadioButtonPreferenceFragment

{

    @Override

    public String getValue()

    {

        return Integer.toString( UserSession.getUserConfiguration().intervalSensorReport);

    }

    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.interval_sensor_report_preference);

        super.onCreatePreferences(savedInstanceState, rootKey);

    }



    @Override

    public void saveValue(String selectedValue)

    {

        int interval = Integer.parseInt(selectedValue);

        UserSession.getUserConfiguration().intervalSensorReport = interval;

        UserSession.saveUserConfiguration();

        TemperatureService temperatureService = TemperatureService.instance;

        // The pending runnable is removed from the handler first, so the old callback cannot still
        // fire. A new runnable is then stored and run at once, so a report goes out immediately.
        if(temperatureService != null)

        {

            // Restart the periodic report so the new interval takes effect
            temperatureService.handler.removeCallbacks(temperatureService.reportRunnable);

            (temperatureService.reportRunnable = () -> temperatureService.reportTemperature()).run();

        }

    }

}
