/*
 * Thin wrappers: the permission methods pass straight to PermissionHelper, with hasPermissions
 * inverting its answer, and isCharging reads the battery state.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.calvovio.evertrack.CorvusApplication;

import permission.PermissionHelper;

import java.util.HashMap;

/** Permission and battery checks. */
public final class DeviceChecks {

    /** The permissions tracking needs, with the API level each is asked from. */
    public static HashMap<String, Integer> trackingPermissions() {
        return PermissionHelper.getRequiredPermissions();
    }

    public static boolean hasPermissions(Context context, HashMap<String, Integer> permissions) {
        return !PermissionHelper.hasMissingPermissions(context, permissions);
    }

    /** True while the device is plugged in to a power source. */
    public static boolean isCharging() {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing. EXTRA_PLUGGED is 0 on battery and non-zero for any power source,
        // and a missing intent counts as not charging.
        Intent battery = CorvusApplication.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
