package format;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callback.TrackingCallback;

import com.calvovio.evertrack.ApiParams;

/** Reports the tracking state: "start", "pause" or "stop". */
public final class DurationFormatter {
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Sends the state to the server; the callback hears on the main thread whether the server took it. */
    public static void reportState(Context context, String state, TrackingCallback callback) {
        ApiParams.sendTrackingState(state).onComplete(response -> {
            if (callback != null) main.post(() -> callback.onResult(response.isSuccess()));
        });
    }
}
