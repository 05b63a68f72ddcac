/*
 * Lets the user pick what scheduled tracking does, either stop tracking or notify the user, as a
 * pair of mutually exclusive checkboxes. Setup loads the XML, replaces each summary with its
 * HTML-rendered string resource and checks the box that matches UserConfiguration.scheduledMode. A
 * tap saves the new mode and then calls ScheduleAlarmManager.setEnabled with the current
 * scheduledTracking flag.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.ScheduleAlarmManager;
import com.calvovio.evertrack.config.ScheduledMode;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.view.MultiLineCheckboxPreference;

public class ScheduledModePreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener

{

    private MultiLineCheckboxPreference notifyUserPreference;

    private MultiLineCheckboxPreference stopTrackingPreference;

    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.scheduled_mode_preference);

        this.stopTrackingPreference = findPreference("STOP_TRACKING");

        this.notifyUserPreference = findPreference("NOTIFY_USER");

        // Summaries are HTML-formatted string resources
        {

            Preference checkbox = this.stopTrackingPreference;

            Spanned summary = Html.fromHtml(getString(R.string.pref_category_stop_mode_text));

            // TextUtils.equals compares the text content, so a summary that already matches is
            // left unchanged.
            if (!TextUtils.equals(summary, checkbox.getSummary()))

            {

                checkbox.setSummary(summary);

            }

        }

        {

            Preference checkbox = this.notifyUserPreference;

            Spanned summary = Html.fromHtml(getString(R.string.pref_category_notify_mode_text));

            if (!TextUtils.equals(summary, checkbox.getSummary()))
            {
                checkbox.setSummary(summary);
            }

        }

        // Any other mode value leaves both boxes unchecked.
        ScheduledMode scheduledMode = UserSession.getUserConfiguration().scheduledMode;

        this.stopTrackingPreference.setChecked(scheduledMode == ScheduledMode.STOP_TRACKING);

        this.notifyUserPreference.setChecked(scheduledMode == ScheduledMode.NOTIFY_USER);

        this.stopTrackingPreference.setOnPreferenceChangeListener(this);

        this.notifyUserPreference.setOnPreferenceChangeListener(this);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {

        // Returning false vetoes unchecking the chosen mode.
        if (!(boolean)newValue) return false;
        this.stopTrackingPreference.setChecked(false);
        this.notifyUserPreference.setChecked(false);

        if(preference.getKey().equals("NOTIFY_USER")) {
            UserSession.getUserConfiguration().scheduledMode = ScheduledMode.NOTIFY_USER;
            UserSession.saveUserConfiguration();
            // This runs after the save, so setEnabled is called with the new mode already stored
            // in the configuration.
            ScheduleAlarmManager.setEnabled(UserSession.getUserConfiguration().scheduledTracking);
            this.notifyUserPreference.setChecked(true);
            return true;
        }

        // A key that matches neither branch still returns true, with both boxes left unchecked.
        if(preference.getKey().equals("STOP_TRACKING")) {
            UserSession.getUserConfiguration().scheduledMode = ScheduledMode.STOP_TRACKING;
            UserSession.saveUserConfiguration();
            ScheduleAlarmManager.setEnabled(UserSession.getUserConfiguration().scheduledTracking);
            this.stopTrackingPreference.setChecked(true);
        }

        return true;

    }

}
