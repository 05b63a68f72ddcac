package issue

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import permission.PermissionHelper

/** The checks of the tracking issues, run by PermissionCheckFunction on this receiver. */
class PermissionChecks {
    /** Every permission tracking needs is granted. */
    fun isAccessGranted(context: Context): Boolean =
        !PermissionHelper.hasMissingPermissions(context, PermissionHelper.getRequiredPermissions())

    /** Precise location is granted. */
    fun hasLocationAccess(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0

    /** The device has a GPS receiver. */
    fun isFeatureEnabled(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)

    /** Battery optimisation is off for the app. */
    fun isSettingEnabled(context: Context): Boolean = DeviceConfig().checkBackgroundOptimizationDisabled(context)
}
