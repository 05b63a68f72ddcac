/*
 * A one-button notice whose closing hands control back to the caller through callback.
 */
package com.calvovio.systemissues;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvovio.evertrack.R;

/** Shown after login while the device charges, before the issue dialogs; callback runs once it is closed. */
public class ChargingStatusDialogFragment extends DialogFragment {
    public Runnable callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.charging_title)
                .setMessage(R.string.charging_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss fires for OK, back or an outside tap alike, so callback runs on every close.
        // It is called without a null check, so it must be assigned before the dialog is shown.
        callback.run();
    }
}
