/*
 * Saves the time chosen in the picker when OK is pressed. The time goes either to the label that
 * opened the picker or, with the all-day box checked, to the same begin or end field of every day
 * in ScheduledFragment.selectedDays. Afterwards it runs the dialog's onTimeSet if the edit moved
 * the current moment out of today's schedule.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.calvovio.evertrack.ScheduleAlarmManager;

import java.util.Iterator;

public final class TimeSetClickListener implements DialogInterface.OnClickListener {
    public final ScheduledFragment.TimePickerDialogFragment dialog;
    public final CheckBox allDayBox;

    public TimeSetClickListener(ScheduledFragment.TimePickerDialogFragment timePickerDialogFragment, CheckBox checkBox) {
        this.allDayBox = checkBox;
        this.dialog = timePickerDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int sdkVersion = Build.VERSION.SDK_INT;
        ScheduledFragment.TimePickerDialogFragment timePickerDialogFragment = this.dialog;
        TimePicker timePicker = timePickerDialogFragment.timePicker;
        int currentHour = sdkVersion >= Build.VERSION_CODES.M ? timePicker.getHour() : timePicker.getCurrentHour();
        int currentMinute = sdkVersion >= Build.VERSION_CODES.M ? timePickerDialogFragment.timePicker.getMinute() : timePickerDialogFragment.timePicker.getCurrentMinute();
        // Taken before any time is set, so it can be compared with the state after the change.
        boolean wasWithinSchedule = ScheduledFragment.isWithinSchedule(ScheduleAlarmManager.getCurrentDay());
        if (this.allDayBox.isChecked()) {
            // Applies the time to the same field of every selected day
            boolean isBegin = timePickerDialogFragment.tag.contains("_begin");
            Iterator<Integer> it = ScheduledFragment.selectedDays.iterator();
            while (it.hasNext()) {
                Integer num = it.next();
                if (num != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(num);
                    sb.append(isBegin ? "_begin" : "_end");
                    String tag = sb.toString();
                    ScheduleAlarmManager.setTime(timePickerDialogFragment.dayView.findViewWithTag(tag), tag, currentHour, currentMinute);
                }
            }
        } else {
            ScheduleAlarmManager.setTime(timePickerDialogFragment.dayView.findViewWithTag(timePickerDialogFragment.tag), timePickerDialogFragment.tag, currentHour, currentMinute);
        }
        // Only an inside-to-outside change runs onTimeSet; a change that keeps or brings the
        // current moment inside the window shows nothing.
        if (wasWithinSchedule && timePickerDialogFragment.onTimeSet != null && !ScheduledFragment.isWithinSchedule(ScheduleAlarmManager.getCurrentDay())) {
            timePickerDialogFragment.onTimeSet.run();
        }
    }
}
