/*
 * A yes/no confirmation with one listener for both buttons, which tells them apart by the which
 * argument. A cancel is reported as a no, so callers always hear one of the two answers.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.calvovio.evertrack.R;

/** Asks "Are you sure?"; the listener hears the answer, and a cancel as the negative one. */
public class ConfirmDialogFragment extends DialogFragment {
    public DialogInterface.OnClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.confirm_title)
                .setPositiveButton(R.string.confirm_yes, listener)
                .setNegativeButton(R.string.confirm_no, listener)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // listener is called here without a null check, so it must be set before the user can
        // cancel.
        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
