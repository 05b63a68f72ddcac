/*
 * Shows a full-screen, untitled confirmation dialog that displays message, with OK and close
 * buttons. OK gets a listener that runs onConfirm and then dismisses the dialog, and close gets
 * one that only dismisses it. The caller sets both fields before the view is created.
 */
package com.calvovio.evertrack.accountmanager;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvovio.evertrack.R;

/** Dialog that asks the user to confirm an item deletion. */
public class DeleteConfirmDialog extends DialogFragment {
	/**
	 * Read only in onCreateView, so changing it after the dialog is shown does not update the
	 * text.
	 */
	public String message;
	/**
	 * May be null; OK then only dismisses the dialog.
	 */
	public Runnable onConfirm;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window feature has to be requested before content is added, which is why this runs
		// in onCreateView before the dialog receives its view.
		Window window = getDialog().getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The transparent background lets the layout draw the whole visible frame across the
		// full-screen window.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View fragmentRootView = inflater.inflate(R.layout.dialog_accountmanager_delete_confirm, container, false);
		TextView textView = fragmentRootView.findViewById(R.id.description);
		textView.setText(message);

		DialogButtonListener dismissListener = new DialogButtonListener(this, DialogButtonListener.KIND_CANCEL);
		DialogButtonListener confirmListener = new DialogButtonListener(this, DialogButtonListener.KIND_CONFIRM);
		fragmentRootView.findViewById(R.id.button_ok).setOnClickListener(confirmListener);
		fragmentRootView.findViewById(R.id.button_close).setOnClickListener(dismissListener);

		return fragmentRootView;
	}
}
