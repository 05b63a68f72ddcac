package com.calvovio.evertrack.accountmanager;

import android.view.View;

/** Handles the delete dialog's buttons: confirm runs the confirm action, and both dismiss the dialog. */
public final class DialogButtonListener implements android.view.View.OnClickListener {

	public static final int KIND_CONFIRM = 0;
	public static final int KIND_CANCEL = 1;

	public final int kind;
	public final DeleteConfirmDialog dialog;

	public DialogButtonListener(DeleteConfirmDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch (kind) {
			case KIND_CONFIRM:
				// With no confirm action set, confirm only dismisses.
				if (dialog.onConfirm != null) {
					dialog.onConfirm.run();
				}
				break;
			case KIND_CANCEL:
				break;
		}

		// Runs for both buttons, after the confirm action.
		dialog.dismiss();
	}
}
