/*
 * Scans the running services that ActivityManager reports and matches them to the given class by
 * its fully qualified name, returning at the first match. Integer.MAX_VALUE lifts the cap on how
 * many entries come back.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;

/** Small helpers about the app's own process. */
public final class AppUtils {

    /** Whether a service of this app with the given class is running now. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
