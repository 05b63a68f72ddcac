package com.calvovio.evertrack.accountmanager;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui.LoginFragment;
import app.ui.MapReportFragment;

/**
 * TextWatcher shared by several text fields; the action is determined by the {@code kind} constant:
 * <ul>
 *   <li><b>KIND_FILTER</b> — filters a {@link FilterableListAdapter} by the new text.</li>
 *   <li><b>KIND_LOGIN</b> — calls {@link LoginFragment#fillSavedPassword()} after each change.</li>
 *   <li><b>KIND_MAP_REPORT</b> — notifies the {@link MapReportFragment} of each change.</li>
 * </ul>
 */
public final class FilterTextWatcher implements TextWatcher {

	public static final int KIND_FILTER = 0;
	public static final int KIND_LOGIN = 1;
	public static final int KIND_MAP_REPORT = 2;

	public final int kind;
	/**
	 * Must match kind: FilterableListAdapter for KIND_FILTER, LoginFragment for KIND_LOGIN,
	 * MapReportFragment for any other value. A mismatch throws ClassCastException on the first
	 * edit.
	 */
	public final Object owner;

	public FilterTextWatcher(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filtering reacts during the change, while the login action waits for afterTextChanged.
		switch (kind) {
			case KIND_FILTER:
				((FilterableListAdapter) owner).getFilter().filter(s);
				break;
			case KIND_LOGIN:
				break;
			// Every kind other than filter and login lands here.
			default:
				((MapReportFragment) owner).onInputTextChanged();
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do before a change.
	}

	@Override
	public void afterTextChanged(Editable s) {
		switch (kind) {
			case KIND_FILTER:
				break;
			case KIND_LOGIN:
				((LoginFragment) owner).fillSavedPassword();
				break;
			default:
				break;
		}
	}
}
