/*
 * Writes one info log line per finished request, e.g. "request 3 finished: ok". A failure logs
 * getError's text, or null.
 */
package app.task;

import android.util.Log;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.ResponseCallback;

/** Logs how a background request ended; the kind names the request. */
public class CompletionCallback implements ResponseCallback {

    public final int kind;

    public CompletionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(ApiResponseWrapper response) {
        Log.i("CompletionCallback", "request " + kind + " finished: " + (response.isSuccess() ? "ok" : response.getError()));
    }
}
