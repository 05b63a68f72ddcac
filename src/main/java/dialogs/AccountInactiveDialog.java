/*
 * A notice of an inactive account, tracked through the static instance so other code can find and
 * close the one on screen. showDialog creates a fresh fragment, stores it and shows it under a
 * fixed tag.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvovio.evertrack.R;

/** Tells the user their account is inactive. */
public class AccountInactiveDialog extends DialogFragment {
    /** The dialog on screen, dismissed when the account becomes trial or active again. */
    public static AccountInactiveDialog instance;

    public static void showDialog(FragmentManager fragmentManager) {
        instance = new AccountInactiveDialog();
        instance.show(fragmentManager, "AccountInactiveDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.account_inactive_title)
                .setMessage(R.string.account_inactive_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing on every close, whether by OK, back or a dismiss from code, keeps instance from
        // pointing at a dialog that is no longer shown.
        instance = null;
    }
}
