/*
 * Builds the map of runtime permissions that tracking needs, keyed by permission name with the API
 * level from which each must be granted at run time, and checks a map like it against the granted
 * state. The map is built anew on every call, so a caller may change its copy.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/** The permissions tracking can't run without. */
public final class PermissionHelper {

    /**
     * Each permission with the first API level that grants it at run time. Coarse location is
     * enough to track; precise location is checked separately as an issue.
     */
    public static HashMap<String, Integer> getRequiredPermissions() {
        HashMap<String, Integer> permissions = new HashMap<>();
        permissions.put(Manifest.permission.ACCESS_COARSE_LOCATION, Build.VERSION_CODES.M);
        permissions.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Build.VERSION_CODES.Q);
        return permissions;
    }

    public static boolean hasMissingPermissions(Context context, HashMap<String, Integer> permissions) {
        for (Map.Entry<String, Integer> permission : permissions.entrySet()) {
            // Entries above the device's API level are skipped. For example, on API 28 background
            // location (Q, 29) is skipped and only coarse location is checked, so an empty map, or
            // one whose levels all exceed the device's, reports nothing missing.
            if (Build.VERSION.SDK_INT >= permission.getValue()
                    && ContextCompat.checkSelfPermission(context, permission.getKey()) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
