/*
 * Shows simple message dialogs for the screens.
 */
package com.calvovio.evertrack;

import android.app.AlertDialog;
import android.content.Context;

/** Small dialogs shared by the screens. */
public final class DialogUtils {

    /** A message with a title and an OK button; call on the UI thread. */
    public static void showMessage(Context context, String title, String message) {
        // A null listener is enough, because the OK button dismisses the dialog by itself.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
