/*
 * A one-button notice about schedule changes. OK has no listener, so it only closes the dialog,
 * and the framework AlertDialog is used rather than the AppCompat one.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.calvovio.evertrack.R;

/** Tells the user that after a schedule change tracking keeps running outside the schedule. */
public class ScheduledChangedDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.scheduled_changed_title)
                .setMessage(R.string.scheduled_changed_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
