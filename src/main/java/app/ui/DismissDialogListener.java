/*
 * Dismisses the clicked dialog; both branches do the same thing, and any mode other than 0 takes
 * the default branch.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public final int mode;

    public DismissDialogListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            //int mode: 0
            case 0:
                dialog.dismiss();
                break;

            //int mode: 1
            default:
                dialog.dismiss();
        }
    }
}
