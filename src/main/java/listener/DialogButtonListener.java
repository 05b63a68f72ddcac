/*
 * Dismisses the dialog whichever button it is attached to, since onClick ignores the which
 * argument.
 */
package listener;

import android.content.DialogInterface;

/** A dialog's Cancel button: closes the dialog. The type tells the dialogs apart. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int type;

    public DialogButtonListener(int type) {
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
