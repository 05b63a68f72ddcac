/*
 * Handles a button of the delete-account dialog: any button dismisses it, and only the positive
 * one sends the delete request, logging out locally once the server reports success.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.session.AuthSession;

import com.calvovio.evertrack.ApiParams;

/** The delete-account dialog: the positive button deletes the account on the server and logs out. */
public class DeleteAccountListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final int kind;

    public DeleteAccountListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The logout is posted to the UI thread through the Activity, so context must be an
            // Activity or the cast throws when the request succeeds.
            ApiParams.deleteAccount().onSuccess(response -> ((Activity) context).runOnUiThread(
                    () -> AuthSession.logoutLocal(context, true, true)));
        }
    }
}
