/*
 * Sends the tracking state to the server and posts the reply to the main thread, and turns a
 * second count into its largest whole unit.
 */
package format;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callback.TrackingCallback;

import com.calvovio.evertrack.ApiParams;

/** Reports the tracking state ("start", "pause" or "stop") and writes intervals for the settings. */
public final class DurationFormatter {
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Sends the state to the server; the callback hears on the main thread whether the server took it. */
    public static void reportState(Context context, String state, TrackingCallback callback) {
        ApiParams.sendTrackingState(state).onComplete(response -> {
            // The main-looper handler lets the callback touch views; with a null callback the
            // reply is ignored.
            if (callback != null) main.post(() -> callback.onResult(response.isSuccess()));
        });
    }

    /** An interval in seconds as text: 45 gives "45 sec", 120 "2 min", 3600 "1 h". */
    public static String format(int seconds) {
        // Anything under a minute, or not a whole number of minutes, stays in seconds: 90 gives
        // "90 sec", and 0 gives "0 sec".
        if (seconds < 60 || seconds % 60 != 0) return seconds + " sec";
        // 5400 gives "90 min"; 7200 passes this test and becomes "2 h".
        if (seconds % 3600 != 0) return seconds / 60 + " min";
        return seconds / 3600 + " h";
    }
}
