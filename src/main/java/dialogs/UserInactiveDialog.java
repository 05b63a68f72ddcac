/*
 * Asks the user to log in again. Its button starts LoginActivity from the hosting activity, and
 * the AlertDialog then closes itself. The static instance marks a dialog on screen and is cleared
 * on every close, so a later resume may show a new one.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;

/** Tells the user the server wants a new login, and opens the login screen. */
public class UserInactiveDialog extends DialogFragment {
    /** The dialog on screen, so repeated resumes don't stack another one. */
    public static UserInactiveDialog instance;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.relogin_title)
                .setMessage(R.string.relogin_message)
                .setPositiveButton(R.string.login_button, (dialog, which) -> startActivity(new Intent(requireActivity(), LoginActivity.class)))
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing here rather than in the button also covers closes by back or an outside tap.
        instance = null;
    }
}
