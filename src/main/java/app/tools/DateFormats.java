package app.tools;

import android.content.Context;
import android.location.Location;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class DateFormats {
    public static Location getLastLocation(Context context) {
        throw new UnsupportedOperationException("issue 11");
    }
}
