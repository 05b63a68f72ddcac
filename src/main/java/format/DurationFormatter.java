package format;

import android.content.Context;
import android.util.Log;

import callback.TrackingCallback;

/** Reports the tracking state ("start", "pause" or "stop") and writes intervals for the settings. */
public final class DurationFormatter {

    /**
     * No server call for the state exists in this tree, so the state is only logged and the report
     * succeeds at once.
     */
    public static void reportState(Context context, String state, TrackingCallback callback) {
        Log.i("TrackingState", state);
        if (callback != null) callback.onResult(true);
    }

    /** An interval in seconds as text: 45 gives "45 sec", 120 "2 min", 3600 "1 h". */
    public static String format(int seconds) {
        if (seconds < 60 || seconds % 60 != 0) return seconds + " sec";
        if (seconds % 3600 != 0) return seconds / 60 + " min";
        return seconds / 3600 + " h";
    }
}
