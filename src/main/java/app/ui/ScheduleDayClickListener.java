/*
 * Handles the per-day add and remove controls of the scheduled-tracking screen; which constructor
 * is used fixes the type, and the two differ only in parameter order. Adding a day swaps the
 * add-hours view for the times view, records the day in ScheduledFragment.selectedDays, re-enables
 * a complete stored alarm and rebinds the time labels. Removing a day cancels its alarms, disables
 * and saves its entry, drops it from selectedDays, unchecks the tracking switch once no day is
 * scheduled, and may warn that the schedule changed.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.calvovio.evertrack.ScheduleAlarmManager;
import com.calvovio.evertrack.helper.UserSession;

public final class ScheduleDayClickListener implements View.OnClickListener {
    // 0: adds the day to the schedule, 1: removes the day from the schedule
    public final int type;
    /**
     * When removing, this is the times container; when adding, it is the add-hours container.
     * shownView is always the other one.
     */
    public final View hiddenView;
    public final View shownView;
    public final ScheduledFragment fragment;
    public final Integer day;
    /**
     * This is the day row when adding and the tracking on/off switch when removing; the removal
     * path casts it to SwitchCompat.
     */
    public final View targetView;

    public ScheduleDayClickListener(ScheduledFragment scheduledFragment, Integer day, View timesContainer, View addHoursContainer, SwitchCompat trackingSwitch) {
        this.type = 1;
        this.fragment = scheduledFragment;
        this.hiddenView = timesContainer;
        this.shownView = addHoursContainer;
        this.day = day;
        this.targetView = trackingSwitch;
    }

    public ScheduleDayClickListener(ScheduledFragment scheduledFragment, View addHoursContainer, View timesContainer, Integer day, View dayView) {
        this.type = 0;
        this.fragment = scheduledFragment;
        this.hiddenView = addHoursContainer;
        this.shownView = timesContainer;
        this.day = day;
        this.targetView = dayView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.hiddenView.setVisibility(View.GONE);
                this.shownView.setVisibility(View.VISIBLE);
                if (!ScheduledFragment.selectedDays.contains(this.day)) {
                    ScheduledFragment.selectedDays.add(this.day);
                }
                // Only an alarm with both a start and an end time is re-enabled and passed to
                // updateAlarm; any other entry stays as stored.
                if (!(ScheduleAlarmManager.alarms.get(this.day) == null || ScheduleAlarmManager.alarms.get(this.day).endValue == null || ScheduleAlarmManager.alarms.get(this.day).startValue == null)) {
                    ScheduleAlarmManager.alarms.get(this.day).enabled = true;
                    ScheduleAlarmManager.updateAlarm(this.day, ScheduleAlarmManager.alarms.get(this.day));
                }
                this.fragment.bindDayTimes(this.day, this.targetView);
                return;
            default:
                // Read before the alarms are cancelled, so it reflects whether the current moment
                // was inside this day's window before removal.
                boolean wasWithinSchedule = ScheduledFragment.isWithinSchedule(this.day);
                // The day's alarms are keyed by the day number followed by 0, 1 or 2
                ScheduleAlarmManager.cancelAlarm(Integer.parseInt(this.day + "0"));
                ScheduleAlarmManager.cancelAlarm(Integer.parseInt(this.day + "1"));
                ScheduleAlarmManager.cancelAlarm(Integer.parseInt(this.day + "2"));
                if (ScheduleAlarmManager.alarms.get(this.day) != null) {
                    ScheduleAlarmManager.alarms.get(this.day).enabled = false;
                }
                // The whole in-memory alarm map is written back into the user configuration and
                // saved, so the disabled flag persists.
                UserSession.getUserConfiguration().scheduledAlarms = ScheduleAlarmManager.alarms;
                UserSession.saveUserConfiguration();
                if (ScheduledFragment.selectedDays.contains(this.day)) {
                    // day is an Integer, so this calls remove(Object) and deletes that value
                    // rather than the element at that index.
                    ScheduledFragment.selectedDays.remove(this.day);
                }
                this.hiddenView.setVisibility(View.GONE);
                this.shownView.setVisibility(View.VISIBLE);
                // Turns the switch off once no day of the week is scheduled
                int dayNumber = 1;
                while (true) {
                    if (dayNumber > 7) {
                        ((SwitchCompat) this.targetView).setChecked(false);
                        break;
                    } else if (ScheduleAlarmManager.isDayScheduled(dayNumber)) {
                        break;
                    } else {
                        dayNumber++;
                    }
                }
                if (wasWithinSchedule) {
                    ScheduledFragment.showScheduleChangedDialog(this.fragment);
                }
                return;
        }
    }
}
