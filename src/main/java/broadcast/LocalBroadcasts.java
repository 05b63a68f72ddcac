/*
 * Adds register and unregister on top of LocalBroadcaster. register always unregisters first, so a
 * receiver holds at most one registration.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** The same bus as LocalBroadcaster, under the names MainScreenActivity uses. */
public final class LocalBroadcasts extends LocalBroadcaster {

    /**
     * Private, so instances come only from getInstance, each sharing the one process-wide manager.
     */
    private LocalBroadcasts(LocalBroadcastManager manager) {
        super(manager);
    }

    public static LocalBroadcasts getInstance(Context context) {
        return new LocalBroadcasts(LocalBroadcastManager.getInstance(context));
    }

    /** Registering a receiver again replaces its filter, so repeated resumes don't deliver twice. */
    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        unregisterReceiver(receiver);
        registerReceiver(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        // Same as unregisterReceiver, named to pair with register.
        unregisterReceiver(receiver);
    }
}
