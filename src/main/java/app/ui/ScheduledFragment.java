/*
 * Shows the scheduled-tracking screen: one row per weekday, tagged day_1 to day_7, each offering
 * either to add hours or to show begin and end times, plus an on/off switch for scheduled
 * tracking. onViewCreated loads stored alarms into ScheduleAlarmManager.alarms, wires each row to
 * ScheduleDayClickListener and its time labels to TimePickerClickListener, and marks the enabled
 * days. The static selectedDays list is shared with those listeners and with TimeSetClickListener,
 * which uses it to apply one time to several days. isWithinSchedule and showScheduleChangedDialog
 * let the listeners warn when an edit moves the current moment out of today's schedule.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import dialog.ScheduledChangedDialog;
import menu.CheckedChangeListener;

import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.ScheduleAlarmManager;
import com.calvovio.evertrack.ScheduledAlarm;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.helper.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduledFragment extends BaseFragment {
    /**
     * Static, so its contents survive recreation of the fragment; each day appears at most once
     * because every add checks contains first.
     */
    public static final ArrayList<Integer> selectedDays = new ArrayList<>();
    public View rootView;

    /**
     * TimePickerClickListener sets tag, minutes, dayView and onTimeSet before showing it; minutes
     * holds the time as a count of minutes, which is split into hour and minute for the picker.
     */
    public static class TimePickerDialogFragment extends DialogFragment {
        public Runnable onTimeSet;
        public String tag;
        public TimePicker timePicker;
        public int minutes;
        public View dayView;

        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            // For minutes 545 this gives hour 9 and minute 5; the integer division already drops
            // the remainder before floor is applied.
            int hour = (int) Math.floor((double) (this.minutes / 60));
            int minute = this.minutes - (hour * 60);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_scheduled_timepicker, null);
            this.timePicker = view.findViewById(R.id.timeInput);
            this.timePicker.setIs24HourView(Boolean.TRUE);
            // setHour and setMinute exist from API 23 on; older releases use the deprecated
            // setters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.timePicker.setHour(hour);
                this.timePicker.setMinute(minute);
            } else {
                this.timePicker.setCurrentHour(Integer.valueOf(hour));
                this.timePicker.setCurrentMinute(Integer.valueOf(minute));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
            CheckBox checkBox = view.findViewById(R.id.allday);
            // The all-day checkbox goes to the OK handler, which uses it to decide whether the
            // time applies to one day or to every selected day.
            builder.setPositiveButton(R.string.ok, new TimeSetClickListener(this, checkBox));
            return builder.create();
        }
    }

    public static void showScheduleChangedDialog(ScheduledFragment scheduledFragment) {
        // Warns only while tracking is not stopped and the current moment lies outside today's
        // schedule.
        if (TrackingController.getCurrentMode() != TrackingModeStateType.MODE_STOP && !isWithinSchedule(ScheduleAlarmManager.getCurrentDay())) {
            new ScheduledChangedDialog().show(scheduledFragment.activity.getSupportFragmentManager(), "ScheduledChangedDialog");
        }
    }

    public static boolean isWithinSchedule(int day) {
        if (UserSession.getUserConfiguration().scheduledTracking && ScheduleAlarmManager.isDayScheduled(day)) {
            ScheduledAlarm scheduledAlarm = ScheduleAlarmManager.alarms.get(day);
            // Both bounds are strict, so at exactly the begin or end instant the day counts as
            // outside its schedule.
            if (ScheduleAlarmManager.getTimeInMillis(day, true, scheduledAlarm) < System.currentTimeMillis()
                    && ScheduleAlarmManager.getTimeInMillis(day, false, scheduledAlarm) > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    public final void bindDayTimes(int day, View view) {
        // For day 2 the labels looked up inside the given view are tagged 2_begin and 2_end; a
        // label that is not found is skipped.
        String[] tags = {day + "_begin", day + "_end"};
        for (int i = 0; i < 2; i++) {
            String tag = tags[i];
            TextView textView = view.findViewWithTag(tag);
            if (textView != null) {
                Integer time = ScheduleAlarmManager.getTimeForTag(tag);
                if (time != null) {
                    textView.setText(ScheduleAlarmManager.formatTime(time));
                } else {
                    textView.setText("Set Time");
                }
                textView.setOnClickListener(new TimePickerClickListener(this));
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.activity.setTitle("Scheduled Tracking");
        this.rootView = layoutInflater.inflate(R.layout.fragment_scheduled, viewGroup, false);
        return this.rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        SwitchCompat trackingSwitch = this.activity.setupOnOffSwitch(true, new CheckedChangeListener(this, 2));
        trackingSwitch.setChecked(UserSession.getUserConfiguration().scheduledTracking);
        trackingSwitch.setOnTouchListener(new ViewTouchListener(this, 4));
        TextView textView = this.rootView.findViewById(R.id.trackingInfoDescription);
        textView.setText(Html.fromHtml(getString(R.string.reporting_mode_scheduled_header)));
        textView.setTextSize(11.0f);
        HashMap<Integer, ScheduledAlarm> storedAlarms = UserSession.getUserConfiguration().scheduledAlarms;
        if (storedAlarms != null) {
            // A null stored map leaves the manager's current in-memory map in place.
            ScheduleAlarmManager.alarms = storedAlarms;
        }
        for (int i = 1; i <= 7; i++) {
            Integer num = Integer.valueOf(i);
            View dayView = this.rootView.findViewWithTag("day_" + num);
            View timesContainer = dayView.findViewWithTag("container_times");
            View addHoursContainer = dayView.findViewWithTag("container_addhours");
            addHoursContainer.setOnClickListener(new ScheduleDayClickListener(this, addHoursContainer, timesContainer, num, dayView));
            // The remove listener gets the tracking switch so it can uncheck it after the last
            // scheduled day is removed.
            dayView.findViewWithTag("remove_day").setOnClickListener(new ScheduleDayClickListener(this, num, timesContainer, addHoursContainer, trackingSwitch));
            bindDayTimes(i, dayView);
            // Only scheduled, enabled days switch to the times view and join selectedDays; other
            // rows keep the visibility set in the layout.
            if (ScheduleAlarmManager.isDayScheduled(num) && ScheduleAlarmManager.alarms.get(num).enabled) {
                addHoursContainer.setVisibility(View.GONE);
                timesContainer.setVisibility(View.VISIBLE);
                if (!selectedDays.contains(num)) {
                    selectedDays.add(num);
                }
            }
        }
    }
}
