/*
 * Closes the time-picker dialog fragment when its cancel button is pressed; ScheduledFragment's
 * picker uses it as the negative button, so no time is saved.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final ScheduledFragment.TimePickerDialogFragment dialog;

    public DismissClickListener(ScheduledFragment.TimePickerDialogFragment timePickerDialogFragment) {
        this.dialog = timePickerDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.dialog.dismiss();
    }
}
