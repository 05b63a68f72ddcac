/*
 * Handles a switch's checked change by type: only type 2 acts, copying the new state into the user
 * configuration, saving it, and switching the scheduled alarms to match.
 */
package menu;

import android.widget.CompoundButton;

import com.calvovio.evertrack.ScheduleAlarmManager;
import com.calvovio.evertrack.helper.UserSession;

import app.ui.ScheduledFragment;

/** 2: the scheduled-tracking screen's toolbar switch turns scheduled tracking and its alarms on or off. */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ScheduledFragment fragment;
    private final int type;

    public CheckedChangeListener(ScheduledFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any other type ignores the change.
        if (type == 2) {
            UserSession.getUserConfiguration().scheduledTracking = isChecked;
            UserSession.saveUserConfiguration();
            // Runs after the save, so the stored flag already holds the new state when the alarms
            // change.
            ScheduleAlarmManager.setEnabled(isChecked);
        }
    }
}
