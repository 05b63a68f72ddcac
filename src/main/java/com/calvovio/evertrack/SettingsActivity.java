/*
 * Builds the settings screen from a preference XML resource, copies the current configuration into
 * its widgets and writes user edits back. onCreate fills preferenceMap from a fixed list of keys,
 * seeds checkbox and text values, adds click listeners, registers this activity as the change
 * listener, and then removes categories based on feature flags and developer mode. onResume
 * rebuilds every summary line from the stored values. onPreferenceChange saves each edit through
 * ConfigurationProvider, SettingsWriter or CorvusApplication.storage, and it can reject an edit.
 * The settings lock is shared state: setPreferencesEnabled greys out most user settings while the
 * lock is on.
 */
package com.calvovio.evertrack;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calvovio.evertrack.config.MapType;
import com.calvovio.evertrack.config.ScheduledMode;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.dialog.ConfirmDialogFragment;
import com.calvovio.evertrack.helper.ConfigurationProvider;
import com.calvovio.evertrack.helper.DeveloperModeHelper;
import com.calvovio.evertrack.helper.SettingsWriter;
import com.calvovio.evertrack.service.FixedNotificationService;
import com.calvovio.evertrack.util.IntervalFormatter;
import com.calvovio.evertrack.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * One change listener serves every preference found in onCreate, so each key is handled by a
 * single switch in onPreferenceChange.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Maps each key to its preference, filled once in onCreate. A key with no matching entry in
     * the XML maps to null, and the loops skip it.
     */
    HashMap<String, Preference> preferenceMap = new HashMap<>();

    /**
     * Returns null for every id, so no dialog is produced through this callback. The dialogs here
     * are built directly with AlertDialog.Builder or ConfirmDialogFragment.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be inflated before the lookups below, or every findPreference call returns
        // null.
        addPreferencesFromResource(R.xml.calvovio_preferences);

        // Each string must match a key in calvovio_preferences exactly as written, including the
        // reset key with its arrow.
        String[] listOfPreferencesToInitialize = new String[] {
                "UserConfiguration.moduleList",
                "UserConfiguration.intervalBatterySaving",
                "UserConfiguration.intervalAccurate",
                "UserConfiguration.mapType",
                "UserConfiguration.autoDetectingModeEnabled",
                "UserConfiguration.tripCloseTimeout",
                "UserConfiguration.scheduledMode",
                "UserConfiguration.lockPassword",
                "UserConfiguration.lockSettings",
                "UserConfiguration.unitType",
                "UserConfiguration.notificationIcon",
                "UserConfiguration->resetSettings",
                "DeveloperMode.server",
                "DeveloperMode.logLevel",
                "DeveloperMode.watchdog"
        };

        for(String preferenceKey : listOfPreferencesToInitialize) {
            // Null results are stored as well, which is why both loops over the map check for
            // null.
            preferenceMap.put(preferenceKey, findPreference(preferenceKey));
        }

        for(Map.Entry<String, Preference> current : preferenceMap.entrySet()) {
            Preference preference = current.getValue();

            if (preference == null) continue;

            // Part 1: initialize the preferences that need it
            switch (current.getKey()) {
                case "UserConfiguration.notificationIcon":
                    CheckBoxPreference notificationIconPref = (CheckBoxPreference) preference;
                    // The checkbox shows the value held in the configuration, not whatever the
                    // preference framework stored last.
                    notificationIconPref.setChecked(com.calvovio.evertrack.helper.ConfigurationProvider.get().notificationIcon);
                    break;
                case "UserConfiguration.autoDetectingModeEnabled":
                    CheckBoxPreference autoDetectPref = (CheckBoxPreference) preference;
                    autoDetectPref.setChecked(ConfigurationProvider.get().autoDetectingModeEnabled);
                    // Auto-detect gets a click listener in addition to the change listener
                    // attached below.
                    autoDetectPref.setOnPreferenceClickListener(new AutoDetectClickListener(this));
                    break;
                case "UserConfiguration.lockPassword":
                    EditTextPreference lockPasswordPref = (EditTextPreference) preference;
                    lockPasswordPref.setText(com.calvovio.evertrack.helper.ConfigurationProvider.get().lockPassword);
                    break;
                case "UserConfiguration.lockSettings":
                    CheckBoxPreference lockSettingsPref = (CheckBoxPreference) preference;
                    lockSettingsPref.setChecked(com.calvovio.evertrack.helper.ConfigurationProvider.get().lockSettings);
                    // If settings are already locked, the other settings are disabled at once.
                    // This works in any HashMap iteration order because the first loop has already
                    // filled preferenceMap completely.
                    setPreferencesEnabled(!com.calvovio.evertrack.helper.ConfigurationProvider.get().lockSettings);
                    break;
                case "UserConfiguration->resetSettings":
                    preference.setOnPreferenceClickListener(new ResetClickListener(this));
                    break;
                case "DeveloperMode.watchdog":
                    CheckBoxPreference watchdogPref = (CheckBoxPreference) preference;
                    watchdogPref.setChecked(DeveloperModeHelper.isWatchdogEnabled());
                    break;
                case "UserConfiguration.tripCloseTimeout":
                    // The trip timeout gets a click handler only in compact mode. Otherwise only
                    // the change listener applies.
                    if (FeatureFlags.isCompactMode()) {
                        preference.setOnPreferenceClickListener(new TripTimeoutClickListener(this));
                    }
                    break;
            }

            // Part 2: change listener for all preferences
            preference.setOnPreferenceChangeListener(this);
        }

        PreferenceScreen mainScreen = (PreferenceScreen) findPreference("prefPreferenceScreenKey");

        if (FeatureFlags.isRestricted()) {
            Preference prefSecurityTitle = findPreference("prefSecurityTitleKey");
            Preference prefOtherTitle = findPreference("prefOtherTitleKey");
            PreferenceCategory categoryModes = (PreferenceCategory) findPreference("prefCategoryModesKey");
            // One try covers all three removals, so if one throws, the removals after it are
            // skipped and the exception is ignored.
            try {
                mainScreen.removePreference(categoryModes);
                mainScreen.removePreference(prefOtherTitle);
                mainScreen.removePreference(prefSecurityTitle);
            } catch (Exception ex) {
                // ignored
            }
        }

        if (FeatureFlags.isCompactMode()) {
            Preference categoryMap = findPreference("prefMapTitleKey");

            try {
                mainScreen.removePreference(categoryMap);
            } catch(Exception e) {
                // ignored
            }
        }

        if (FeatureFlags.isRestricted()) {
            PreferenceCategory categoryModes = (PreferenceCategory) findPreference("prefCategoryModesKey");
            // The null check skips the removal when the category cannot be found, for example when
            // the earlier restricted block has already taken it out.
            if (categoryModes != null)
                mainScreen.removePreference(categoryModes);
        }

        PreferenceCategory developerModeCategory = (PreferenceCategory) findPreference("developer_mode");
        // The developer preferences stay in preferenceMap after their category is removed, so
        // refreshSummaries can still set their summaries.
        if (!DeveloperModeHelper.isDeveloperMode()) {
            mainScreen.removePreference(developerModeCategory);
        }

        // Keeps the display awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are rebuilt on every resume, so values changed on other screens appear when
        // the user comes back.
        refreshSummaries();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Returning true lets the framework keep newValue and update the widget. Returning false
        // keeps the old value. Cases that break out of the switch end at the final return true.
        switch (preference.getKey()) {
            case "DeveloperMode.watchdog":
                // A CheckBoxPreference delivers a Boolean, which is unboxed here.
                boolean watchdogState = (boolean) newValue;
                CorvusApplication.storage.globalSetBoolean("developer-mode-watchdog-enabled", watchdogState);
                // Summaries are redrawn so the watchdog line shows its new state.
                this.refreshSummaries();
            break;
            case "UserConfiguration.lockSettings":
                String currentPassword = com.calvovio.evertrack.helper.ConfigurationProvider.get().lockPassword;
                boolean value = (boolean) newValue;
                // Example: checking the lock while the password is empty shows a toast, writes the
                // lock as off, re-enables the settings and returns false, so the box stays
                // unchecked.
                if (value && TextUtils.isEmpty(currentPassword)) {

                    Toast.makeText(this, getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
                    SettingsWriter.setLockEnabled(false);
                    setPreferencesEnabled(true);
                    return false;
                }
                else if (value) {
                    // A password exists, so the lock is saved and the other settings are greyed
                    // out.
                    SettingsWriter.setLockEnabled(true);
                    setPreferencesEnabled(false);
                    return true;
                } else if (!TextUtils.isEmpty(currentPassword)) {
                    // Unlocking asks for the stored password first. The checkbox keeps its old
                    // value, and only the right password clears the lock and unchecks it.
                    final EditText passwordField = new EditText(this);
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // The dialog is asynchronous: the method returns false below before the user
                    // answers, and the positive button handles the outcome later.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.unlock_settings)
                            .setView(passwordField)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                // Exact, case-sensitive match. Empty input never matches here
                                // because this branch runs only when the stored password is
                                // non-empty.
                                if (currentPassword.equals(passwordField.getText().toString())) {
                                    SettingsWriter.setLockEnabled(false);
                                    setPreferencesEnabled(true);
                                    ((CheckBoxPreference) preference).setChecked(false);
                                } else {
                                    // On a wrong password nothing changes: the lock stays on and
                                    // the box stays checked.
                                    Toast.makeText(this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                    return false;
                } else {
                    // Unlocking with no stored password needs no prompt, so the lock is cleared
                    // and the box is allowed to uncheck.
                    SettingsWriter.setLockEnabled(false);
                    setPreferencesEnabled(true);
                    return true;
                }
            // Every branch of the lock case returns, so control never falls through into this
            // case.
            case "UserConfiguration.lockPassword":
                String password = (String) newValue;
                // The new text is written into the object from get(), and then
                // ConfigurationProvider.current is saved.
                com.calvovio.evertrack.helper.ConfigurationProvider.get().lockPassword = password;
                ConfigurationProvider.save(com.calvovio.evertrack.helper.ConfigurationProvider.current);
                break;
            case "UserConfiguration.notificationIcon":
                boolean isVisible = (boolean) newValue;
                com.calvovio.evertrack.helper.ConfigurationProvider.get().notificationIcon = isVisible;
                ConfigurationProvider.save(com.calvovio.evertrack.helper.ConfigurationProvider.current);

                // Called after the save so the notification reflects the new visibility flag.
                FixedNotificationService.update();
                break;
            case "UserConfiguration.autoDetectingModeEnabled": {

                Logger.log("click " +  String.valueOf(newValue));
                // Unchecking saves nothing here. ConfirmDialogFragment with ConfirmDialogListener
                // handles that choice, and the method still returns true, so the box unchecks
                // right away.
                if (!(boolean) newValue) {

                    ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
                    newFragment.setListener(new ConfirmDialogListener(this));
                    newFragment.show(getFragmentManager(), "Are you sure?");
                }
                else {
                    // Enabling takes effect immediately: the setting is saved and
                    // ModeController.applyMode is called with null.
                    SettingsWriter.setAutoDetect(true);

                    ModeController.applyMode(null);
                }

                break;
            }
        }
        return true;
    }

    /**
     * Looks up each preference without a null check, so every key used here must exist in the XML.
     */
    final void refreshSummaries() {
        Preference logLevelPref = preferenceMap.get("DeveloperMode.logLevel");
        // Any log level other than "normal" is shown as Debug; for example, "verbose" displays as
        // Debug.
        logLevelPref.setSummary(Html.fromHtml(String.format("State: <b>%s</b>", DeveloperModeHelper.getLogLevel().equals("normal") ? "Normal" : "Debug")));

        Preference preference = preferenceMap.get("DeveloperMode.server");
        preference.setSummary(Html.fromHtml(String.format("State: <b>%s</b>", DeveloperModeHelper.getServer())));

        Preference watchdogPref = preferenceMap.get("DeveloperMode.watchdog");
        watchdogPref.setSummary(Html.fromHtml(String.format("State: <b>%s</b>", DeveloperModeHelper.isWatchdogEnabled() ? "Enabled" : "Disabled")));

        preference = preferenceMap.get("UserConfiguration.intervalBatterySaving");
        preference.setSummary(Html.fromHtml(getString(R.string.pref_mode_battery_saving_summary, IntervalFormatter.format(ConfigurationProvider.get().intervalBatterySaving))));

        preference = preferenceMap.get("UserConfiguration.intervalAccurate");
        preference.setSummary(Html.fromHtml(getString(R.string.pref_mode_accurate_summary, IntervalFormatter.format(ConfigurationProvider.get().intervalAccurate))));

        preference = preferenceMap.get("UserConfiguration.tripCloseTimeout");
        // The trip timeout value is read from SettingsWriter, while the other values come from
        // ConfigurationProvider.
        preference.setSummary(Html.fromHtml(getString(R.string.pref_category_trip_close_description_text, String.valueOf(SettingsWriter.getTripCloseTimeout()))));

        preference = preferenceMap.get("UserConfiguration.scheduledMode");
        // Only NOTIFY_USER shows the notify wording. Every other value shows Auto Start / Auto
        // Stop.
        preference.setSummary(Html.fromHtml(getString(R.string.pref_category_scheduled_mode_description_text,
                com.calvovio.evertrack.helper.ConfigurationProvider.get().scheduledMode == ScheduledMode.NOTIFY_USER ? "Auto Start / Notify to Stop" : "Auto Start / Auto Stop")));

        String mapTypeText;
        MapType mapType = com.calvovio.evertrack.helper.ConfigurationProvider.get().mapType;
        // A switch on a null enum throws NullPointerException, so a missing map type is treated as
        // OPENSTREET first.
        if (mapType == null)
            mapType = MapType.OPENSTREET;

        switch (mapType) {
            case MAPBOX_STREETS:
                mapTypeText = getString(R.string.pref_category_map_mapbox_streets_text);
                break;
            case MAPBOX_STREETS_SATELLITE:
                mapTypeText = getString(R.string.pref_category_map_mapbox_streets_satellite_text);
                break;
            // Covers OPENSTREET and any other enum value not listed above.
            default:
                mapTypeText = getString(R.string.pref_category_map_openstreet_text);
        }

        preference = preferenceMap.get("UserConfiguration.mapType");
        preference.setSummary(Html.fromHtml(getString(R.string.pref_category_map_pref_description, mapTypeText)));

        String unitText;
        UnitDistanceType unitDistanceType = com.calvovio.evertrack.helper.ConfigurationProvider.get().unitType;
        // Calling equals on the constant handles a null unit type; null and any non-imperial value
        // both show the metric text.
        if (com.calvovio.evertrack.config.UnitDistanceType.IMPERIAL.equals(unitDistanceType)) {
            unitText = getString(R.string.pref_category_unit_imperial_text);
        } else unitText = getString(R.string.pref_category_unit_metric_text);

        preference = preferenceMap.get("UserConfiguration.unitType");
        preference.setSummary(Html.fromHtml(getString(R.string.pref_category_unit_pref_description, unitText)));
    }

    /**
     * lockSettings is not in this list, so the lock checkbox stays usable while everything listed
     * is disabled. The developer and scheduled-mode entries are not touched either.
     */
    private void setPreferencesEnabled(boolean state) {

        String[] toEnable = new String[]{
                "UserConfiguration.moduleList",
                "UserConfiguration.intervalBatterySaving",
                "UserConfiguration.intervalAccurate",

                "UserConfiguration.autoDetectingModeEnabled",

                "UserConfiguration.tripCloseTimeout",

                "UserConfiguration.mapType",
                "UserConfiguration.tripCloseTimeout",
                "UserConfiguration.unitType",
                "UserConfiguration.lockPassword",
                "UserConfiguration.notificationIcon",
                "UserConfiguration->resetSettings"

        };
        for (String preferenceKey : toEnable) {
            Preference preference = preferenceMap.get(preferenceKey);
            // Keys with no preference in the XML are skipped.
            if (preference != null)
                preference.setEnabled(state);
        }
    }

    /**
     * Always returns true after showing the confirmation dialog.
     */
    static boolean showResetDialog(SettingsActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.pref_reset_factory_default);
        builder.setMessage(R.string.confirm_reset);
        // The activity is passed twice to ResetConfirmListener.
        builder.setPositiveButton(R.string.confirm_reset_yes, new ResetConfirmListener(activity, activity));
        builder.setNegativeButton(R.string.confirm_reset_no, null);
        builder.setCancelable(true);
        // show() returns the dialog, which is then set to close on a touch outside it. The No
        // button simply closes it.
        builder.show().setCanceledOnTouchOutside(true);
        return true;
    }

    // Reloads the checkbox states from the configuration and clears the password field
    static void resetPreferences(SettingsActivity activity) {
        // Only widget state changes here: nothing is saved, and summaries and enabled flags are
        // left as they are.
        for (Map.Entry<String, Preference> current : activity.preferenceMap.entrySet()) {
            Preference preference = current.getValue();

            if (preference == null) continue;

            switch (current.getKey()) {
                case "UserConfiguration.autoDetectingModeEnabled":
                    ((CheckBoxPreference) preference).setChecked(ConfigurationProvider.get().autoDetectingModeEnabled);
                    break;
                case "UserConfiguration.notificationIcon":
                    ((CheckBoxPreference) preference).setChecked(ConfigurationProvider.get().notificationIcon);
                    break;
                case "UserConfiguration.lockSettings":
                    ((CheckBoxPreference) preference).setChecked(ConfigurationProvider.get().lockSettings);
                    break;
                case "UserConfiguration.lockPassword":
                    ((EditTextPreference) preference).setText("");
                    break;
                default:
                    break;
            }
        }
    }
}
