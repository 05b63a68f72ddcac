/*
 * Response callback for a settings request: failed answers and a missing callback are both dropped
 * silently, so the caller hears only successes.
 */
package app.session;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.ResponseCallback;
import com.calvovio.evertrack.SettingsCallback;

/** Hands a successful settings answer to the caller. */
public class SettingsResponseListener implements ResponseCallback {

    public final SettingsCallback callback;
    public final int kind;

    public SettingsResponseListener(SettingsCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onResponse(ApiResponseWrapper response) {
        // The whole wrapper is passed on, not just its result.
        if (callback != null && response.isSuccess()) {
            callback.onSettings(response);
        }
    }
}
