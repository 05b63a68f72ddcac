/*
 * Blocks turning the scheduled-tracking switch on when no weekday is scheduled, by consuming the
 * touch and showing a toast.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.ScheduleAlarmManager;

/**
 * 4: the scheduled-tracking switch turns on only with a day scheduled, as removing the last day
 * turns it off (ScheduleDayClickListener).
 */
public final class ViewTouchListener implements View.OnTouchListener {
    private final ScheduledFragment fragment;
    private final int type;

    public ViewTouchListener(ScheduledFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Other types, and a switch already on, pass the touch through, so turning the switch off
        // is never blocked.
        if (type != 4 || ((CompoundButton) view).isChecked()) {
            return false;
        }
        for (int day = 1; day <= 7; day++) {
            if (ScheduleAlarmManager.isDayScheduled(day)) {
                return false;
            }
        }
        // Every event of the gesture is consumed, but only the lift shows the toast, so one tap
        // gives one toast.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Toast.makeText(fragment.activity, R.string.scheduled_no_day, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
