/*
 * Opens the time picker for a clicked begin or end label, prefilled with that label's stored time,
 * or with 0 (00:00) when none is stored.
 */
package app.ui;

import android.view.View;

import com.calvovio.evertrack.ScheduleAlarmManager;

public final class TimePickerClickListener implements View.OnClickListener {
    public final ScheduledFragment fragment;

    public TimePickerClickListener(ScheduledFragment scheduledFragment) {
        this.fragment = scheduledFragment;
    }

    @Override
    public final void onClick(View view) {
        ScheduledFragment.TimePickerDialogFragment timePickerDialogFragment = new ScheduledFragment.TimePickerDialogFragment();
        // Runs only when TimeSetClickListener sees that the change moved the current moment out of
        // today's schedule.
        timePickerDialogFragment.onTimeSet = () -> ScheduledFragment.showScheduleChangedDialog(this.fragment);
        String tag = (String) view.getTag();
        ScheduledFragment scheduledFragment = this.fragment;
        View parentView = scheduledFragment.rootView;
        Integer value = ScheduleAlarmManager.getTimeForTag(tag);
        timePickerDialogFragment.minutes = 0;
        if (value != null) {
            timePickerDialogFragment.minutes = value.intValue();
        }
        timePickerDialogFragment.tag = tag;
        // This is the whole screen's root, not the day row, so the OK handler can find the labels
        // of every selected day by tag.
        timePickerDialogFragment.dayView = parentView;
        timePickerDialogFragment.show(scheduledFragment.activity.getSupportFragmentManager(), "TimePicker");
    }
}
