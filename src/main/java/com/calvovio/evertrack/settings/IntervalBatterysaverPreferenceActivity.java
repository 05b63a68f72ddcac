/*
 * Lets the user choose the battery-saving interval from a fixed list of seconds. Each option's
 * number, as text, is its preference key. onCreate looks each one up, ticks the one matching the
 * configured intervalBatterySaving and stores them in a SparseArray keyed by seconds.
 * onPreferenceChange parses the tapped key back to seconds, walks that array to save and tick only
 * the match, then asks the running ModeController, if any, to refresh.
 */
package com.calvovio.evertrack.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.SparseArray;
import android.view.WindowManager;

import com.calvovio.evertrack.ModeController;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.ConfigurationProvider;
import com.calvovio.evertrack.helper.SettingsWriter;

public class IntervalBatterysaverPreferenceActivity
        extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private SparseArray<CheckBoxPreference> intervalPreferences = new SparseArray<CheckBoxPreference>();
    /**
     * Values are seconds, and each must equal a preference key in the XML; for example, 60 * 5
     * looks up key "300".
     */
    private Integer[] intervalOptions = {
            120,			// 2 min
            60 * 3,			// 3 min
            60 * 5,			// 5 min
            60 * 10,		// 10 min
            60 * 30			// 30 min
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.interval_batterysaver_preference);

        // find all
        int interval = ConfigurationProvider.getConfiguration().intervalBatterySaving;
        for(Integer option : intervalOptions) {
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(option.toString());
            if (pref != null) {
                pref.setChecked(interval == option.intValue());
                pref.setOnPreferenceChangeListener(this);
            }
            intervalPreferences.append(option.intValue(), pref);
        }

        // screen always on in this activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!(Boolean)newValue) return false;  // act only if check

        // Keys are numeric text, so "600" parses to 600 and matches the SparseArray entry for the
        // ten-minute option.
        Integer newInterval = Integer.parseInt(preference.getKey());
        for (int i = 0; i < intervalPreferences.size(); i++) {
            int key = intervalPreferences.keyAt(i);
            CheckBoxPreference pref = intervalPreferences.get(key);
            // The setting is written only when the tapped interval is one of the listed options.
            if (newInterval.intValue() == key) {
                SettingsWriter.setIntervalBatterySaving(newInterval.intValue());
                pref.setChecked(true);
            } else {
                pref.setChecked(false);
            }
        }

        // inform mode controller
        if(ModeController.instance != null) ModeController.instance.getModeHandler().refresh();

        return true;
    }

}
