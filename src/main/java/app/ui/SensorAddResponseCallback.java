/*
 * Finishes the add-sensor screen's requests. Mode 0 acts the same for every response: it clears
 * the stored registered-sensors-update value and asks the activity to close the screen. Every
 * other mode turns the response's error into a dialog. Both paths touch the fragment only while it
 * is attached.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.ResponseCallback;

/**
 * Response handler used by AddSensorFragment. Mode 0 resets a stored value and leaves the screen;
 * any other mode shows the error in a dialog.
 */
public final class SensorAddResponseCallback implements ResponseCallback {

    public final AddSensorFragment owner;
    public final int mode;

    public SensorAddResponseCallback(AddSensorFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onResponse(ApiResponseWrapper wrapper) {
        // Only 0 is singled out; any other mode number takes the error path.
        switch (mode) {
            //int mode: 0
            case 0:
                AddSensorFragment addSensorFragment = owner;
                try {
                    // Written before the attachment check, so it happens even when the screen is
                    // already gone.
                    CorvusApplication.preferences.setLong("registered-sensors-update", 0L);

                    // The response can arrive after the fragment is gone, and requireActivity
                    // throws then.
                    if (addSensorFragment.isAdded()) {
                        FragmentActivity activity = addSensorFragment.requireActivity();
                        // Mode 2 pops the back stack on the UI thread.
                        activity.runOnUiThread(new AddSensorTask(addSensorFragment, 2));
                    }
                }
                catch (Exception ignored) {}
                // Any exception on this path is swallowed, so mode 0 never surfaces a failure.
                break;

            //int mode: 1
            default:
                // Falls back to a generic server-error string when the response has no message.
                String errorMessage = wrapper.getError();
                Fragment fragment = owner;

                // An answer that comes after the user left the screen is dropped, before getString
                // needs the fragment.
                if (!fragment.isAdded()) {
                    break;
                }

                if (errorMessage == null) {
                    errorMessage = fragment.getString(R.string.registration_business_error_server_error);
                }

                // Requires the fragment to be attached, because requireContext throws otherwise.
                Context context = fragment.requireContext();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                // The title is empty, so the message alone carries the error.
                dialogBuilder.setTitle("");
                dialogBuilder.setMessage(errorMessage);
                dialogBuilder.setCancelable(true);
                // The positive button dismisses through DismissDialogListener kind 0, and being
                // cancelable lets the back key close it too.
                dialogBuilder.setPositiveButton(R.string.ok, new DismissDialogListener(0));

                // The dialog is shown on the UI thread only while attached; otherwise the message
                // is dropped.
                if (fragment.isAdded()) {
                    FragmentActivity activity = fragment.requireActivity();
                    // show runs later on the UI thread, so the builder is fully set up before it
                    // is posted.
                    activity.runOnUiThread(dialogBuilder::show);
                }
        }
    }
}
