/*
 * Callback for a failed login request: whatever the response holds, the caller's ResultCallback
 * receives null, which is how it learns that nobody signed in.
 */
package app.session;

import android.content.Context;

import app.callback.ResultCallback;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.ResponseCallback;

/** A failed login: the caller is told there is no user. */
public class LoginErrorListener implements ResponseCallback {

    public final boolean externalResultSending;
    public final Context context;
    public final ResultCallback callback;

    public LoginErrorListener(boolean externalResultSending, Context context, ResultCallback callback) {
        this.externalResultSending = externalResultSending;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(ApiResponseWrapper response) {
        // A null callback is allowed, and the failure is then dropped without notice.
        if (callback != null) {
            callback.onResponse(null);
        }
    }
}
