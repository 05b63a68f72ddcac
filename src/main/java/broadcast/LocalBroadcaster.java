/*
 * Each getInstance call wraps LocalBroadcastManager's process-wide instance, so separate wrappers
 * send to and register on the same bus.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** The app's in-process broadcast bus: a thin wrapper over LocalBroadcastManager. */
public class LocalBroadcaster {
    private final LocalBroadcastManager manager;

    /**
     * Package-private so LocalBroadcasts can extend it, while other code goes through getInstance.
     */
    LocalBroadcaster(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static LocalBroadcaster getInstance(Context context) {
        return new LocalBroadcaster(LocalBroadcastManager.getInstance(context));
    }

    public boolean send(Intent intent) {
        // True when at least one registered receiver matched the intent; delivery itself happens
        // later on the main thread.
        return manager.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
