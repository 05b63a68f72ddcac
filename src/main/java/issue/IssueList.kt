/*
 * Builds this device's issue list in display and walk order. GPS and location permission always
 * come first, then issues gated by SDK level, then the activity-error issue, and last the guides
 * of every OEM guide that matches the device. Each check is a PermissionCheckFunction over one
 * shared PermissionChecks receiver, chosen by its kind, and each settings intent targets this
 * app's package. A new list is built on every call, and nothing is kept between calls.
 */
package issue

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import battery.guide.OemGuide
import com.calvovio.evertrack.ActivityErrorMonitor
import com.calvovio.evertrack.CorvusApplication
import com.calvovio.evertrack.R
import com.calvovio.evertrack.TrackingIssueSupplier
import com.calvovio.evertrack.helper.BluetoothHelper

/** The tracking issues this device can have, then the battery guides of its vendor. */
object IssueList {
    private val checks = PermissionChecks()

    /** The issue check PermissionCheckFunction runs under kind. */
    private fun check(kind: Int): (Context) -> Boolean {
        val function = PermissionCheckFunction(1, checks, PermissionChecks::class.java, "check",
            "check(Landroid/content/Context;)Z", 0, kind)
        // The result is cast to Boolean, so the selected check must return one; the lambda gives
        // the (Context) -> Boolean form the issue pages invoke.
        return { context -> function.invoke(context) as Boolean }
    }

    private fun packageIntent(action: String, context: Context) =
        Intent(action, Uri.parse("package:" + context.packageName))

    @JvmStatic
    fun create(context: Context): List<Issue> {
        val sdk = Build.VERSION.SDK_INT
        val appSettings = packageIntent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, context)
        // Strings are resolved now with the given context, so the issues hold fixed texts in that
        // context's language.
        val text = { id: Int -> context.getString(id) }
        // Fine and coarse location are requested together, and the precise-location issue reuses
        // the same pair.
        val location = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val list = mutableListOf(
            Issue("location_permission", text(R.string.issue_location_title), text(R.string.issue_location_desc),
                text(R.string.issue_allow), appSettings, alertFragmentLayout = R.layout.issue_allow,
                loginFragmentLayout = R.layout.issue_location_login, resolveCheck = check(7), permissionIds = location,
                isPermissionIssue = true),
            Issue("gps_disabled", text(R.string.issue_gps_title), text(R.string.issue_gps_desc), text(R.string.issue_enable),
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), alertFragmentLayout = R.layout.issue_enable,
                loginFragmentLayout = R.layout.issue_settings_login, resolveCheck = check(13))
        )
        // Android 10 made background location and activity recognition separate runtime
        // permissions, so older releases need neither issue.
        if (sdk >= Build.VERSION_CODES.Q) {
            // Background location has an empty description. Together with location_permission, it
            // is one of the two permission issues the reporter counts as critical.
            list += Issue("background_location", text(R.string.issue_background_title), "", text(R.string.issue_allow),
                appSettings, alertFragmentLayout = R.layout.issue_background,
                loginFragmentLayout = R.layout.issue_background_login, resolveCheck = check(3),
                permissionIds = listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), isPermissionIssue = true)
            list += Issue("activity_recognition", text(R.string.issue_activity_title), text(R.string.issue_activity_desc),
                text(R.string.issue_allow), appSettings, alertFragmentLayout = R.layout.issue_allow,
                loginFragmentLayout = R.layout.issue_allow_login, resolveCheck = check(15),
                permissionIds = listOf(Manifest.permission.ACTIVITY_RECOGNITION))
        }
        if (sdk >= Build.VERSION_CODES.M) {
            // Battery-optimisation exemption exists from Android 6, and both variants use the same
            // layout.
            list += Issue("battery_optimisation", text(R.string.issue_battery_title), text(R.string.issue_battery_desc),
                text(R.string.issue_allow), packageIntent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, context),
                alertFragmentLayout = R.layout.issue_battery, loginFragmentLayout = R.layout.issue_battery,
                resolveCheck = check(12))
        }
        if (sdk >= Build.VERSION_CODES.R) {
            // Auto-reset has no login layout and is marked skipInTutorial, so the after-login walk
            // leaves it out.
            list += Issue("permissions_auto_reset", text(R.string.issue_auto_reset_title), text(R.string.issue_auto_reset_desc),
                text(R.string.issue_disable), packageIntent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, context),
                alertFragmentLayout = R.layout.issue_auto_reset, skipInTutorial = true, resolveCheck = check(14))
        }
        if (sdk >= Build.VERSION_CODES.S) {
            // Android 12 lets users grant only approximate location, so the precise issue asks for
            // the same pair again under its own check.
            list += Issue("precise_location", text(R.string.issue_precise_title), text(R.string.issue_precise_desc),
                text(R.string.issue_allow), appSettings, alertFragmentLayout = R.layout.issue_allow,
                loginFragmentLayout = R.layout.issue_precise_login, resolveCheck = check(8), permissionIds = location)
            list += Issue("exact_alarms", text(R.string.issue_alarms_title), text(R.string.issue_alarms_desc),
                text(R.string.issue_enable), packageIntent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, context),
                alertFragmentLayout = R.layout.issue_enable_footer, loginFragmentLayout = R.layout.issue_enable_footer,
                resolveCheck = check(6))
            if (BluetoothHelper.isScanRequired()) {
                list += Issue("bluetooth_scan", text(R.string.issue_bluetooth_title), text(R.string.issue_bluetooth_desc),
                    text(R.string.issue_allow), appSettings, alertFragmentLayout = R.layout.issue_allow,
                    loginFragmentLayout = R.layout.issue_allow_login, resolveCheck = check(5),
                    permissionIds = listOf(Manifest.permission.BLUETOOTH_SCAN))
            }
        }
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 made posting notifications a runtime permission.
            list += Issue("notifications", text(R.string.issue_notifications_title), text(R.string.issue_notifications_desc),
                text(R.string.issue_allow), appSettings, alertFragmentLayout = R.layout.issue_allow,
                loginFragmentLayout = R.layout.issue_allow_login, resolveCheck = check(10),
                permissionIds = listOf(Manifest.permission.POST_NOTIFICATIONS))
        }
        // Counts only while the user has asked to see activity-recognition errors.
        list += Issue("1_activity_problem_detected", text(R.string.issue_activity_errors_title), "", "",
            alertFragmentLayout = R.layout.issue_activity_errors, skipInTutorial = true,
            resolveCheck = { !CorvusApplication.preferences.globalGetBoolean("show_activity_errors", false)
                    || TrackingIssueSupplier(ActivityErrorMonitor.instance).invoke() as Boolean })
        // 0..3 is inclusive, so four OemGuide values are tried. Every one that matches adds its
        // guides, and they all land after the built-in issues.
        for (vendor in 0..3) {
            val guide = OemGuide(vendor)
            if (guide.isDeviceMatch()) {
                list += guide.getGuides(context)
            }
        }
        return list
    }
}
