/*
 * Returns the LocalBroadcastManager for this process, so broadcasts sent through it reach only
 * receivers registered inside the app.
 */
package app.broadcast;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** The app's in-process broadcasts. */
public final class BroadcastManager {

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
