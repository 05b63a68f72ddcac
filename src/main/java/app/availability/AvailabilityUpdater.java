/*
 * When run, sends the enum constant's name to the server. callback receives the finished request
 * through onComplete, so it must check for itself whether the request succeeded; the caller
 * decides which thread runs this.
 */
package app.availability;

import android.content.Context;

import app.task.CompletionCallback;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.config.AvailabilityType;

/** Sends the user's availability to the server. */
public class AvailabilityUpdater implements Runnable {

    public final Context context;
    public final AvailabilityType availability;
    public final CompletionCallback callback;

    public AvailabilityUpdater(Context context, AvailabilityType availability, CompletionCallback callback) {
        this.context = context;
        this.availability = availability;
        this.callback = callback;
    }

    @Override
    public void run() {
        ApiParams.sendAvailability(availability.name()).onComplete(callback);
    }
}
