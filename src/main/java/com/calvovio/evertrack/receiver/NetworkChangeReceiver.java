package com.calvovio.evertrack.receiver;

import java.util.Timer;

/**
 * State of a network change that waits for confirmation: TrackingController keeps its previous
 * mode while pendingTimer runs and the change is not confirmed.
 */
public final class NetworkChangeReceiver {
    /** Runs while a change waits for confirmation; null when none is pending. */
    public static Timer pendingTimer;
    public static boolean stateConfirmed;
}
