package app.ui;

import android.app.Activity;

import com.calvovio.evertrack.config.AvailabilityType;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class AvailabilityTypeFragment {
    public Activity activity;

    public static String buildRequest(Activity activity, String packageNo, AvailabilityType type) {
        throw new UnsupportedOperationException("issue 11");
    }
}
