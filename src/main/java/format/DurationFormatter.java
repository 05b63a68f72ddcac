package format;

import android.content.Context;
import android.util.Log;

import callback.TrackingCallback;

/** Reports the tracking state: "start", "pause" or "stop". */
public final class DurationFormatter {

    /**
     * No server call for the state exists in this tree, so the state is only logged and the report
     * succeeds at once.
     */
    public static void reportState(Context context, String state, TrackingCallback callback) {
        Log.i("TrackingState", state);
        if (callback != null) callback.onResult(true);
    }
}
