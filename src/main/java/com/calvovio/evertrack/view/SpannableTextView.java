/*
 * A plain AppCompatTextView subtype with no behaviour of its own. Layouts name it, and XML
 * inflation goes through the two-argument constructor.
 */
package com.calvovio.evertrack.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The text view the app's layouts use for styled (spanned) texts. */
public class SpannableTextView extends AppCompatTextView {

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
