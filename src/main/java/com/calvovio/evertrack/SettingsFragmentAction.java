/*
 * One listener class serves the settings screen in the role its kind picks. As a preference click
 * it opens the reset confirmation. As a dialog button handler it either resets to defaults or
 * applies the answer about automatic detection. Both dialog paths that change the configuration
 * save it through UserSession and then call TrackingController.updateTracking, so running tracking
 * follows at once. Afterwards the affected preferences in fragment.preferenceMap are set to match.
 */
package com.calvovio.evertrack;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.UserConfiguration;
import com.calvovio.evertrack.service.FixedNotificationService;

/**
 * The settings list's actions: 0 resets the settings to their defaults after asking, 1 is the
 * stop countdown's click, 2 answers the "are you sure" about switching automatic detection off.
 */
public final class SettingsFragmentAction implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final int kind;

    /**
     * kind is fixed at construction; the same fragment may own several instances with different
     * kinds.
     */
    public SettingsFragmentAction(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (kind != 0) {
            // The stop countdown opens its own screen, as its preference names it.
            return false;
        }
        // This object is the Yes listener, so onClick runs with kind 0 and takes the reset path;
        // No has no listener and only closes the dialog, and the fragment hears every dismissal.
        AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.pref_reset_factory_default)
                .setMessage(R.string.confirm_reset)
                .setPositiveButton(R.string.confirm_reset_yes, this)
                .setNegativeButton(R.string.confirm_reset_no, null)
                .setCancelable(true)
                .setOnDismissListener(fragment)
                .show();
        // A tap outside the dialog cancels it like No, so nothing is reset.
        dialog.setCanceledOnTouchOutside(true);
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both branches use this checkbox, so it is looked up first; the preference must be
        // registered under this exact key.
        CheckBoxPreference autoDetect = (CheckBoxPreference) fragment.preferenceMap.get("UserConfiguration.autoDetectingModeEnabled");
        if (kind == 2) {
            // Yes saves automatic detection as off and re-runs the tracking decision without it.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                UserSession.getUserConfiguration().autoDetectingModeEnabled = false;
                UserSession.saveUserConfiguration();
                TrackingController.updateTracking(null);
            } else {
                // Any other answer puts the check back, so the box again shows the setting, which
                // stays on.
                autoDetect.setChecked(true);
            }
            return;
        }
        // Reset: the defaults, keeping the tracking state and schedule, which are no settings.
        UserConfiguration old = UserSession.getUserConfiguration();
        UserConfiguration configuration = UserConfiguration.getDefault(UserSession.getCurrentUser());
        configuration.trackingMode = old.trackingMode;
        configuration.availability = old.availability;
        configuration.scheduledTracking = old.scheduledTracking;
        configuration.scheduledAlarms = old.scheduledAlarms;
        // The session gets the new object first, so the save, the tracking update and the
        // notification update all act on the defaults.
        UserSession.userConfiguration = configuration;
        UserSession.saveUserConfiguration();
        TrackingController.updateTracking(null);
        FixedNotificationService.update();
        // The visible preferences are set one by one to the new defaults, and the password text is
        // emptied.
        autoDetect.setChecked(configuration.autoDetectingModeEnabled);
        ((CheckBoxPreference) fragment.preferenceMap.get("UserConfiguration.notificationIcon")).setChecked(configuration.notificationIcon);
        ((CheckBoxPreference) fragment.preferenceMap.get("UserConfiguration.lockSettings")).setChecked(configuration.lockSettings);
        ((EditTextPreference) fragment.preferenceMap.get("UserConfiguration.lockPassword")).setText("");
    }
}
