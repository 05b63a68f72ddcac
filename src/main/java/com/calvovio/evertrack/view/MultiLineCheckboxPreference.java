/*
 * A checkbox preference whose title may wrap. Preference XML inflation calls the two-argument
 * constructor, and that constructor turns the single-line title off.
 */
package com.calvovio.evertrack.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

/** A checkbox preference whose title wraps over several lines instead of being cut to one. */
public class MultiLineCheckboxPreference extends CheckBoxPreference {

    public MultiLineCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLineTitle(false);
    }
}
