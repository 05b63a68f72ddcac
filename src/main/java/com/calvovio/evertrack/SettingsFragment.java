/*
 * Shows the settings screen from an XML preference resource, fills it from UserSession's user
 * configuration and the global settings store, and writes each user change back to them.
 * onCreatePreferences first collects the keyed preferences into preferenceMap, sets their starting
 * values and listeners, and only then removes whole sections according to ScreenHelpers and the
 * developer-mode flag. Because of that order, removed preferences stay reachable through the map.
 * onResume refreshes every summary and listens for a local broadcast that opens an entry by key,
 * and onPause stops listening. Changes arrive in onPreferenceChange, and the lock checkbox there
 * switches a fixed group of entries on or off through setPreferencesEnabled.
 */
package com.calvovio.evertrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import broadcast.LocalBroadcasts;
import com.calvovio.evertrack.config.MapType;
import com.calvovio.evertrack.config.ScheduledMode;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.service.FixedNotificationService;
import dialog.ConfirmDialogFragment;
import format.DurationFormatter;
import handlers.PreferenceClickHandler;
import util.ScreenHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * This class handles the user configuration screen.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, DialogInterface.OnDismissListener {

    /**
     * Preference key to Preference, filled once in onCreatePreferences. A key that is absent from
     * the XML maps to null. Entries stay here even after their section is removed from the screen.
     */
    public final HashMap<String, Preference> preferenceMap;

    public SettingsFragment() {
        this.preferenceMap = new HashMap<>();
    }

    /** Opens the entry of this list that the broadcast names under "key", as a tap on it would. */
    public final BroadcastReceiver fragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The key is looked up in the live preference tree, not in preferenceMap, so an entry
            // whose section was removed in onCreatePreferences is not found here.
            onPreferenceTreeClick(findPreference(intent.getStringExtra("key")));
        }
    };

    @Override
    public final void onResume() {
        super.onResume();

        // Summaries are rebuilt on every resume, so values changed while the screen was hidden
        // show up when the user returns.
        this.updateSummaries();

        // The receiver is registered only while the fragment is resumed, and onPause undoes it, so
        // it is never registered twice.
        IntentFilter intentFilter = new IntentFilter("com.calvovio.evertrack.OPEN_FRAGMENT");
        LocalBroadcasts.getInstance(CorvusApplication.appContext)
                .registerReceiver(this.fragmentReceiver, intentFilter);
    }

    @Override
    public final void onPause() {
        super.onPause();

        LocalBroadcasts.getInstance(CorvusApplication.appContext)
                .unregisterReceiver(this.fragmentReceiver);
    }

    /**
     * It's called when the dialog is hidden or cancelled.
     * @param dialogPreference The dialog.
     */
    @Override
    public final void onDismiss(DialogInterface dialogPreference) {
        // updateSummaries calls getString, which needs the fragment to be attached to a context; a
        // dialog closing after the fragment has been detached is ignored here.
        if (isAdded()) {
            this.updateSummaries();
        }
    }

    /**
     * Disable or Enable settings.
     * @param enabled True to enable and false to disable.
     */
    public final void setPreferencesEnabled(boolean enabled) {
        // These are the entries the lock turns off. lockSettings and the developer-mode keys are
        // not among them, so the lock checkbox stays usable for unlocking.
        String[] preferenceIds = {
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
                "UserConfiguration.intervalSensorReport",
                "UserConfiguration.scheduledMode",
                "UserConfiguration->resetSettings"
        };
        for (String preferenceId : preferenceIds) {
            Preference preference = this.preferenceMap.get(preferenceId);
            // Keys that had no preference in the XML are skipped.
            if (preference != null) {
                preference.setEnabled(enabled);
            }
        }
    }

    /**
     * Update the all configuration items description.
     */
    public final void updateSummaries() {
        //dev mode log level
        Preference preference = this.preferenceMap.get("DeveloperMode.logLevel");
        String logLevel = CorvusApplication.globalSettings.globalGetString("developer-mode-loglevel", "normal");
        // Any stored level other than "normal" is shown as Debug.
        String state = logLevel.equals("normal") ? "Normal" : "Debug";
        preference.setSummary(Html.fromHtml("State: <b>" + state + "</b>"));

        //developer mode custom server
        preference = this.preferenceMap.get("DeveloperMode.server");
        // The default is shown when no custom server has been stored.
        String customServer = CorvusApplication.globalSettings.globalGetString("developer-mode-server", "server.example");
        preference.setSummary(Html.fromHtml("State: <b>" + customServer + "</b>"));

        //developer mode watchdog
        preference = this.preferenceMap.get("DeveloperMode.watchdog");
        Boolean enableWatchdog = CorvusApplication.globalSettings.globalGetBoolean("developer-mode-watchdog-enabled", false);
        state = enableWatchdog ? "Enabled" : "Disabled";
        preference.setSummary(Html.fromHtml("State: <b>" + state + "</b>"));

        //battery saving mode
        preference = this.preferenceMap.get("UserConfiguration.intervalBatterySaving");
        // Each interval is formatted by DurationFormatter and placed into its string resource; the
        // result goes through Html.fromHtml so markup in the text is rendered.
        String value = DurationFormatter.format(UserSession.getUserConfiguration().intervalBatterySaving);
        preference.setSummary(Html.fromHtml(this.getString(R.string.pref_mode_battery_saving_summary, value)));

        //accurate mode
        preference = this.preferenceMap.get("UserConfiguration.intervalAccurate");
        value = DurationFormatter.format(UserSession.getUserConfiguration().intervalAccurate);
        preference.setSummary(Html.fromHtml(this.getString(R.string.pref_mode_accurate_summary, value)));

        //sensor report
        preference = this.preferenceMap.get("UserConfiguration.intervalSensorReport");
        value = DurationFormatter.format(UserSession.getUserConfiguration().intervalSensorReport);
        preference.setSummary(Html.fromHtml(this.getString(R.string.pref_sensor_report_summary, value)));

        //trip close
        preference = this.preferenceMap.get("UserConfiguration.tripCloseTimeout");
        long tripCloseTimeout = UserSession.getUserConfiguration().tripCloseTimeout;
        // A stored timeout of 0 is shown as "3". Only the displayed summary changes; the stored
        // configuration keeps 0.
        if (tripCloseTimeout == 0) {
            tripCloseTimeout = 3;
        }

        preference.setSummary(Html.fromHtml(this.getString(R.string.pref_category_trip_close_description_text, String.valueOf(tripCloseTimeout))));

        //scheduled mode
        preference = this.preferenceMap.get("UserConfiguration.scheduledMode");
        // Any value other than NOTIFY_USER, null included, is shown as "Auto Start / Auto Stop".
        String configValue = UserSession.getUserConfiguration().scheduledMode == ScheduledMode.NOTIFY_USER ? 
            "Auto Start / Notify to Stop" : "Auto Start / Auto Stop";
        preference.setSummary(Html.fromHtml(this.getString(R.string.pref_category_scheduled_mode_description_text, configValue)));

        //map type
        MapType mapType = UserSession.getUserConfiguration().mapType;
        // A switch on a null enum throws NullPointerException, so a missing map type is first
        // replaced with OPENSTREET.
        if (mapType == null) {
            mapType = MapType.OPENSTREET;
        }

        String mapConfigurationTypeValue;
        switch (mapType) {
            case MAPBOX_STREETS:
                mapConfigurationTypeValue = this.getString(R.string.pref_category_map_mapbox_streets_text);
                break;
            case MAPBOX_STREETS_SATELLITE:
                mapConfigurationTypeValue = this.getString(R.string.pref_category_map_mapbox_streets_satellite_text);
                break;
            // This branch covers OPENSTREET and any other map type.
            default:
                mapConfigurationTypeValue = this.getString(R.string.pref_category_map_openstreet_text);
        }
        preference = this.preferenceMap.get("UserConfiguration.mapType");
        preference.setSummary(Html.fromHtml(this.getString(R.string.pref_category_map_pref_description, mapConfigurationTypeValue)));

        //unit type
        UnitDistanceType unitType = UserSession.getUserConfiguration().unitType;
        // Calling equals on the constant is null-safe, so a null unit type shows the metric text.
        String unitTypeValue = UnitDistanceType.IMPERIAL.equals(unitType) ?
                this.getString(R.string.pref_category_unit_imperial_text) :
                this.getString(R.string.pref_category_unit_metric_text);
                preference = this.preferenceMap.get("UserConfiguration.unitType");
                preference.setSummary(Html.fromHtml(this.getString(R.string.pref_category_unit_pref_description, unitTypeValue)));
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML has to be loaded before any findPreference call below can find its entries.
        this.addPreferencesFromResource(R.xml.calvovio_preferences);
        
        String[] userConfigurationKeys = {
                "UserConfiguration.moduleList",
                "UserConfiguration.intervalBatterySaving",
                "UserConfiguration.intervalAccurate",
                "UserConfiguration.intervalSensorReport",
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
        
        for (String key : userConfigurationKeys) {
            // The result is stored even when findPreference returns null, which is why later loops
            // check for null.
            this.preferenceMap.put(key, this.findPreference(key));
        }
        
        Set<Map.Entry<String, Preference>> preferenceSet = this.preferenceMap.entrySet();
        for (Map.Entry<String, Preference> entry : preferenceSet) {
            Preference entryValue = entry.getValue();
            // Keys missing from the XML get neither a starting value nor a listener.
            if (entryValue == null) {
                continue;
            }

            String key = entry.getKey();
            switch (key) {
                case "UserConfiguration.tripCloseTimeout":
                    // This click listener is attached only when ScreenHelpers reports that the map
                    // settings are hidden.
                    if (ScreenHelpers.hidesMapSettings()) {
                        entryValue.setOnPreferenceClickListener(new SettingsFragmentAction(this, 1));
                    }
                    break;

                case "UserConfiguration.lockSettings":
                    ((CheckBoxPreference) entryValue).setChecked(
                            UserSession.getUserConfiguration().lockSettings);
                    // The saved lock state is applied at creation, so a locked configuration opens
                    // with the locked group already disabled.
                    this.setPreferencesEnabled(!UserSession.getUserConfiguration().lockSettings);
                    break;

                case "UserConfiguration.lockPassword":
                    ((EditTextPreference) entryValue).setText(
                            UserSession.getUserConfiguration().lockPassword);
                    break;

                case "UserConfiguration.notificationIcon":
                    ((CheckBoxPreference) entryValue).setChecked(
                            UserSession.getUserConfiguration().notificationIcon);
                    break;

                case "UserConfiguration->resetSettings":
                    // The reset entry handles only clicks through SettingsFragmentAction, built
                    // with code 0.
                    entryValue.setOnPreferenceClickListener(new SettingsFragmentAction(this, 0));
                    break;

                case "DeveloperMode.watchdog":
                    ((CheckBoxPreference) entryValue).setChecked(
                            CorvusApplication.globalSettings.globalGetBoolean("developer-mode-watchdog-enabled", false));
                    break;

                case "UserConfiguration.autoDetectingModeEnabled":
                    ((CheckBoxPreference) entryValue).setChecked(
                            UserSession.getUserConfiguration().autoDetectingModeEnabled);
                    // This entry gets a PreferenceClickHandler for clicks as well as the change
                    // listener attached below.
                    entryValue.setOnPreferenceClickListener(new PreferenceClickHandler(12));
                    break;

                default:
                    break;
            }

            // Every preference that was found routes its changes to onPreferenceChange, including
            // those that also have click listeners.
            entryValue.setOnPreferenceChangeListener(this);
        }

        PreferenceScreen preferenceScreen = this.findPreference("prefPreferenceScreenKey");
        // Whole categories are removed from the screen. Their children stay in preferenceMap, so
        // updateSummaries and setPreferencesEnabled can still reach them.
        if (ScreenHelpers.hidesTrackingSettings()) {
            preferenceScreen.removePreference(this
                    .findPreference("prefCategoryModesKey"));
            preferenceScreen.removePreference(this
                    .findPreference("prefOtherTitleKey"));
            preferenceScreen.removePreference(this
                    .findPreference("prefSecurityTitleKey"));
            preferenceScreen.removePreference(this.
                    findPreference("prefCategorySensorKey"));
        }

        if (ScreenHelpers.hidesMapSettings()) {
            preferenceScreen.removePreference(this
                    .findPreference("prefMapTitleKey"));
        }
        
        // Unless the developer-mode flag is stored as true (false by default), the developer
        // section is removed.
        boolean isDeveloperModeEnabled = CorvusApplication.globalSettings.globalGetBoolean("developer-mode-enabled", false);
        if (!isDeveloperModeEnabled) {
            preferenceScreen.removePreference(this
                    .findPreference("developer_mode"));
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {        
        // Returning true lets the framework keep the new value, and returning false keeps the old
        // one.
        String preferenceKey = preference.getKey();
        switch (preferenceKey) {
            case "UserConfiguration.autoDetectingModeEnabled":
                Objects.toString(value);
                Boolean compareToValue = (Boolean) value;
                // Switching off does not change the configuration here. A confirmation dialog
                // opens with SettingsFragmentAction code 2 as its listener, and the method still
                // returns true, so the box shows unchecked while the dialog is open.
                if (!compareToValue) {
                    ConfirmDialogFragment alertDialogFragment = new ConfirmDialogFragment();
                    alertDialogFragment.listener = new SettingsFragmentAction(this, 2);
                    alertDialogFragment.show(this.getFragmentManager(), "Are you sure?");
                } else {
                    // Switching on takes effect at once: the change is saved and tracking is
                    // updated.
                    UserSession.getUserConfiguration().autoDetectingModeEnabled = true;
                    UserSession.saveUserConfiguration();
                    TrackingController.updateTracking(null);
                }
                break;

            case "UserConfiguration.notificationIcon":
                Boolean showNotificationIcon = (Boolean) value;
                // The flag is saved before FixedNotificationService.update, so the update sees the
                // new value.
                UserSession.getUserConfiguration().notificationIcon = showNotificationIcon;
                UserSession.saveUserConfiguration();
                FixedNotificationService.update();
                break;

            case "UserConfiguration.lockSettings":
                String storedPassword = UserSession.getUserConfiguration().lockPassword;
                Boolean shouldLock = (Boolean) value;

                // Locking without a stored password is refused: the lock is saved as false, the
                // entries are enabled, and returning false keeps the box unchecked. For example,
                // an empty password with the box ticked ends in the empty_password toast and no
                // lock.
                if (shouldLock && TextUtils.isEmpty(storedPassword)) {
                    Toast.makeText(this.getActivity(), this.getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
                    UserSession.getUserConfiguration().lockSettings = false;
                    UserSession.saveUserConfiguration();

                    this.setPreferencesEnabled(true);
                    return false;
                } else if (shouldLock) {
                    UserSession.getUserConfiguration().lockSettings = true;
                    UserSession.saveUserConfiguration();

                    // Locking with a password stored disables the whole locked group.
                    this.setPreferencesEnabled(false);
                } else if (!TextUtils.isEmpty(storedPassword)) {
                    // Unlocking asks for the stored password first. The checkbox keeps its old
                    // value, and only the right password clears the lock and unchecks it.
                    EditText passwordField = new EditText(this.getActivity());
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    new AlertDialog.Builder(this.getActivity())
                            .setTitle(R.string.unlock_settings)
                            .setView(passwordField)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                // The comparison is exact and case-sensitive, against the password
                                // read when the checkbox was tapped.
                                if (storedPassword.equals(passwordField.getText().toString())) {
                                    UserSession.getUserConfiguration().lockSettings = false;
                                    UserSession.saveUserConfiguration();
                                    this.setPreferencesEnabled(true);
                                    ((CheckBoxPreference) preference).setChecked(false);
                                } else {
                                    Toast.makeText(this.getActivity(), this.getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                    // The method returns before the dialog is answered, so the checkbox keeps its
                    // checked state until the right password is entered.
                    return false;
                } else {
                    // With no stored password, unlocking needs no check.
                    UserSession.getUserConfiguration().lockSettings = false;
                    UserSession.saveUserConfiguration();

                    this.setPreferencesEnabled(true);
                }

                return true;

            case "UserConfiguration.lockPassword":
                // The password is saved as typed. An empty string is accepted, and a later attempt
                // to lock is then refused by the empty-password check.
                String newText = (String) value;
                UserSession.getUserConfiguration().lockPassword = newText;
                UserSession.saveUserConfiguration();
                break;

            case "DeveloperMode.watchdog":
                Boolean isEnabled = (Boolean) value;
                CorvusApplication.globalSettings.globalSetBoolean("developer-mode-watchdog-enabled", isEnabled);
                // The new flag is already stored, so the refreshed summary shows the new state.
                this.updateSummaries();
                break;

            default:
                // Other keys accept the change without this method storing anything.
                return true;
        }

        return true;
    }
}
