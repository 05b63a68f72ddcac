/*
 * Passes the text typed into an input dialog to an odometer callback when the user confirms.
 */
package com.calvovio.evertrack;

import android.content.DialogInterface;
import android.widget.EditText;

import callback.OdometerSumCallback;

/** The OK button of an input dialog: hands the typed text to the callback (type 0: the odometer total). */
public final class InputDialogListener implements DialogInterface.OnClickListener {
    public final OdometerSumCallback callback;
    public final EditText editText;
    public final int type;

    public InputDialogListener(OdometerSumCallback callback, EditText editText, int type) {
        this.callback = callback;
        this.editText = editText;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text goes on exactly as typed, without trimming or checks, so it may be empty or not
        // a number.
        callback.onInput(editText.getText().toString());
    }
}
