/*
 * Reads the fragment and the chosen item from the owning DispatchRunnable, so owner.target must be
 * an AvailabilityTypeFragment and owner.payload an AvailabilityTypeSelectItem, or the casts throw.
 * The progress indicator is hidden whichever way the request ended.
 */
package app.availability;

import android.widget.Toast;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.AvailabilityTypeSelectItem;

import app.task.DispatchRunnable;
import app.ui.AvailabilityTypeFragment;

/**
 * Shows on the UI thread how DispatchRunnable kind 10 ended: a chosen availability the server
 * accepted becomes the user's, and a toast says whether it was saved.
 */
public class AvailabilityResultRunnable implements Runnable {
    public final DispatchRunnable owner;
    public final int kind;
    public final boolean success;

    public AvailabilityResultRunnable(DispatchRunnable owner, int kind, boolean success) {
        this.owner = owner;
        this.kind = kind;
        this.success = success;
    }

    @Override
    public void run() {
        AvailabilityTypeFragment fragment = (AvailabilityTypeFragment) owner.target;
        fragment.activity.hideProgress();
        if (success) {
            // Only a success stores the choice, and it is saved before showCurrent so the fragment
            // redisplays the new value; on failure the previous availability stays and is shown
            // again.
            UserSession.getUserConfiguration().availability = ((AvailabilityTypeSelectItem) owner.payload).availabilityType;
            UserSession.saveUserConfiguration();
        }
        fragment.showCurrent();
        Toast.makeText(fragment.activity, success ? R.string.availability_saved : R.string.availability_failed, Toast.LENGTH_SHORT).show();
    }
}
