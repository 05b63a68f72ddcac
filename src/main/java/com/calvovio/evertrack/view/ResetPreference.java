/*
 * Declares a DialogPreference whose constructors only pass their arguments to the superclass, and
 * whose dialog-opening method does nothing, so clicking the preference opens no dialog.
 */
package com.calvovio.evertrack.view;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public final class ResetPreference extends DialogPreference {
	public ResetPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ResetPreference(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The Bundle passed in is ignored as well.
	 */
	@Override
	protected final void showDialog(final Bundle state) {
		// Do nothing, so the dialog is never shown.
	}
}
