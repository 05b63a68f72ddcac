/*
 * Describes how this device's system restricts the app. The companion keeps the unused-app
 * restriction status, which is refreshed from PackageManager on every read of status. Instances
 * answer whether they match the device and which guides they add: the base class matches by
 * manufacturer and adds none, and subclasses override both. The battery check treats releases
 * before Android 6 as unrestricted.
 */
package issue

import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.calvovio.evertrack.CorvusApplication

/** What this device's system does to the app; a vendor's subclass adds its battery guides. */
open class DeviceConfig {
    companion object {
        /**
         * Status of the system's unused-app restrictions (permission auto-reset): -1 while not
         * known yet, 1 when the device has no such feature, 2 when it is disabled for the app.
         */
        @JvmField
        var autoResetStatus: Int = -1

        /**
         * The same status under the name the issue checks read, read anew from the platform each
         * time (0 while the restrictions are on for the app).
         */
        var status: Int
            get() {
                // Below Android 11 the status is 1. Otherwise it is 2 when the app is exempt and 0
                // when it is not, and the result is also cached in autoResetStatus.
                autoResetStatus = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) 1
                    else if (CorvusApplication.context.packageManager.isAutoRevokeWhitelisted) 2 else 0
                return autoResetStatus
            }
            set(value) { autoResetStatus = value }
    }

    open fun isDeviceMatch(): Boolean = isGenericMatch()

    open fun getGuides(context: Context): List<Issue> = emptyList()

    /** A device of no vendor with a guide of its own: Xiaomi's MIUI, whose guide is the generic one. */
    fun isGenericMatch(): Boolean = Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)

    fun issueList(vararg issues: Issue): List<Issue> = issues.toList()

    /** Battery optimisation is off for the app, so the system lets it run in the background. */
    fun checkBackgroundOptimizationDisabled(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    /** The app may start and run in the background: what MIUI's autostart and battery saver allow. */
    fun Context.hasAutostart(): Boolean = checkBackgroundOptimizationDisabled(this)
}
