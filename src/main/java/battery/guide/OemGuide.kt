/*
 * Builds a list of battery and memory setting guides for the running device, chosen by an integer
 * vendor code passed to the constructor. isDeviceMatch uses that code to test the build
 * properties, and getGuides uses the same code to pick a branch that returns Issue objects. Each
 * Issue carries its text, screenshots and a button intent. The companion helpers work out those
 * button intents by probing the package manager for the first activity that can be opened, so the
 * result depends on what is installed. getGuides calls these helpers fresh on each call and keeps
 * nothing between calls.
 */
package battery.guide

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.calvovio.evertrack.R
import issue.DeviceConfig
import issue.Issue
import device.Vendor
import util.IntentUtils
import java.util.Locale

/**
 * The vendor code is the only state, and both overridden methods branch on it with the same
 * values. Code 2 is checked against one Vendor constant and gets a branch keyed on several API
 * levels. Codes 0 and 1 each have their own Vendor check and their own branch. Any other value
 * uses isGenericMatch for the device check and the autostart-gated branch for guides.
 */
class OemGuide(val vendor: Int) : DeviceConfig() {

    companion object {
        var cachedSupport: Boolean? = null

        /**
         * Helper function to open the possible RAM settings screen on Samsung devices
         */
        fun ramActivityIntent(context: Context): Intent? {
            // The three candidates are tried in a fixed order, and the first one that
            // IntentUtils.canResolve accepts is returned. Each attempt builds a new intent from
            // IntentUtils.newIntent(), so a component set on a failed attempt never carries into
            // the next one. If nothing resolves, the result comes from samsungLaunchIntent, which
            // can be null, so callers must accept a null intent.
            var intent: Intent?

            intent = IntentUtils.newIntent().apply {
                // The first two candidates use the same package and differ only in the class path.
                // Whichever class the installed package declares is the one picked.
                component = ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.ram.RamActivity2")
            }

            if (IntentUtils.canResolve(context, intent))
                return intent

            intent = IntentUtils.newIntent().apply {
                component = ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ram.RamActivity2")
            }

            if (IntentUtils.canResolve(context, intent))
                return intent

            intent = IntentUtils.newIntent().apply {
                // The last explicit candidate lives in a separate package. It is only reached when
                // neither class in the first package resolves.
                component = ComponentName("com.samsung.memorymanager", "com.samsung.memorymanager.RamActivity")
            }

            if (IntentUtils.canResolve(context, intent))
                return intent

            // This fallback opens a whole app's launcher screen rather than a specific memory
            // page. It returns null when none of its packages has a launch activity.
            return samsungLaunchIntent(context)
        }

        /**
         * Helper function to open the battery screen on Samsung devices (where the user can set
         *   power saving settings for each app individually).
         *
         * Several known intents are tried, falling back to the launch intent of the device care app.
         */
        fun batteryActivityIntent(context: Context): Intent? {
            // The implicit action is tried before any explicit component because it needs no
            // package or class name. Whichever installed app declares the action can answer it.
            var intent: Intent?

            intent = IntentUtils.newIntent().apply {
                // Samsung devices
                action="com.samsung.android.sm.ACTION_BATTERY"
            }

            if (IntentUtils.canResolve(context, intent))
                return intent

            // The three explicit candidates below all use the same activity class name under three
            // different package names. The first package that resolves wins, so the order sets the
            // priority when more than one is present.
            intent = IntentUtils.newIntent().apply {
                component = ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")
            }

            if (IntentUtils.canResolve(context, intent))
                return intent

            intent = IntentUtils.newIntent().apply {
                component = ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.BatteryActivity")
            }

            if (IntentUtils.canResolve(context, intent))
                return intent

            intent = IntentUtils.newIntent().apply {
                component = ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity")
            }

            if (IntentUtils.canResolve(context, intent))
                // This is the last explicit candidate. When it fails, control falls through to the
                // launcher-intent fallback, which can return null.
                return intent

            // No known intent
            return samsungLaunchIntent(context)
        }


        /**
         * Helper function to get the launch intent for the system settings screen on Samsung devices
         */
        fun samsungLaunchIntent(context: Context): Intent? {
            // getLaunchIntentForPackage returns null when a package is not installed or has no
            // launcher activity, and the loop then moves to the next name. The array order decides
            // which app is opened when several are installed.
            val pm = context.packageManager
            // Check for system settings package
            for (iterator in arrayOf("com.samsung.android.lool", "com.samsung.android.sm_cn", "com.samsung.android.sm").asList()) {
                val launchIntent = pm.getLaunchIntentForPackage(iterator)
                if (launchIntent != null)
                    return launchIntent
            }

            // Fallback to a null intent
            return null
        }
    }

    /**
     * For example, vendor 1 returns true when the brand or manufacturer equals that Vendor
     * constant's text. Vendor 7 skips every vendor check and defers to isGenericMatch.
     */
    override fun isDeviceMatch(): Boolean {
        return when (vendor) {
            2 -> checkVendor(Vendor.SAMSUNG)
            0 -> checkVendor(Vendor.HUAWEI)
            1 -> checkVendor(Vendor.ONEPLUS)
            else -> isGenericMatch()
        }
    }

    // Matches the vendor name against brand or manufacturer, or looks for it in the lower-cased build fingerprint
    private fun checkVendor(vendorName: Vendor): Boolean {
        // The brand and manufacturer are compared ignoring case. The fingerprint is lower-cased
        // with Locale.ROOT, so the result does not depend on the device's language setting. Any
        // one of the three tests passing makes the method return true.
        val name = vendorName.toString()
        return Build.BRAND.equals(name, ignoreCase = true) ||
                Build.MANUFACTURER.equals(name, ignoreCase = true) ||
                Build.FINGERPRINT.lowercase(Locale.ROOT).contains(name)
    }


    /**
     * This is the function that builds the hints advising the user on the correct battery settings for each vendor
     */
    override fun getGuides(context: Context): List<Issue> {
        // These are drawable resource ids, not loaded images. The open-settings image is used as
        // the first screenshot in the step-by-step guides.
        val openSettingsIcon = R.drawable.open_settings

        val powerIcon = R.drawable.ic_battery_full_black_24dp
        val logoHuawei = R.drawable.logo_huawei

        // Every branch builds and returns its own list. When none of a branch's API-level
        // conditions hold, the caller gets an empty list rather than null.
        when (vendor) {
            2 -> {
                val list = mutableListOf<Issue>()
                // Both helper intents are resolved at the start of every call, even at API levels
                // whose guides use neither of them. Either one may be null, and in that case the
                // Issue is handed a null button1.
                val batteryActivityIntent = batteryActivityIntent(context)
                val ramActivityIntent = ramActivityIntent(context)
                val logoSamsung = R.drawable.logo_samsung
                val ramIcon = R.drawable.ic_memory_black_24dp
                val appPowerIcon = R.drawable.ic_flash_auto_black_24dp
                val autoOptimisationIcon = R.drawable.ic_brightness_auto_black_24dp

                // This intent opens this app's own App info page. For a package named a.b, the
                // data URI becomes package:a.b.
                val settingsIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                }

                // Level M is API 23, so this guide shows only on API 23 and older.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    list += Issue(
                            id = "samsung_56_battery_usage_info",
                            titleShort = "Battery saving issue",
                            titleLong = "<b>Turn Power saving off</b>\n<br>\n" +
                                    "Please make sure that power saving mode is turned off.\n<br><br>\n" +
                                    "1. From the Home screen, touch <b>Apps</b>.\n<br>\n" +
                                    "2. Touch <b>Settings</b>.\n<br>\n" +
                                    "3. Touch <b>Power saving</b>.\n<br>\n" +
                                    "4. Touch <b>Power saving mode</b>.\n<br>\n" +
                                    "4. Touch the slider to turn Power saving mode <b>off</b>.",
                            summary = "Make sure that Power saving mode is off",
                            screenshot = arrayOf(R.drawable.samsung_56_battery_usage_info),
                            isSnackbar = true,
                            button1 = batteryActivityIntent,
                            button1Icon = powerIcon,
                            icon = logoSamsung
                    )
                }

                // The range is inclusive, covering API 24 through 26 (N, N_MR1 and O), and adds
                // two guides. The first opens the battery screen found by batteryActivityIntent,
                // and the second opens the App info page.
                if (Build.VERSION.SDK_INT in (Build.VERSION_CODES.N..Build.VERSION_CODES.O)) {
                    list += listOf(
                            Issue(
                                    id = "samsung_78_unmonitored_info",
                                    titleShort = "Add EverTrack to Unmonitored apps",
                                    titleLong = "<b>Add EverTrack to \"Unmonitored apps\"</b>\n<br>\n" +
                                            "Please add EverTrack to \"Unmonitored apps\" to make sure that it can run without any issues.",
                                    summary = "Add EverTrack to Unmonitered apps",
                                    screenshot = arrayOf(openSettingsIcon, R.drawable.samsung_78_add_to_unmonitored_apps_2, R.drawable.samsung_78_add_to_unmonitored_apps_3, R.drawable.samsung_78_add_to_unmonitored_apps_4),
                                    isSnackbar = false,
                                    icon = logoSamsung,
                                    button1 = batteryActivityIntent,
                                    button1Icon = powerIcon,
                                    steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                            "<b>Step 2</b> - Go to \"Unmonitored apps\"",
                                            "<b>Step 3</b> - Select the \"Add apps\" option",
                                            "<b>Step 4</b> - Select \"EverTrack\" then press \"Done\"")
                            ),
                            Issue(
                                    id = "samsung_78_battery_optimisation_info",
                                    titleShort = "Battery saving issue",
                                    titleLong = "<b>Disable battery optimisation for Evertrack</b>\n<br>\n" +
                                            "Please disable battery optimisation to make sure the app can work properly.",
                                    summary = "Disable battery optimisation for EverTrack",
                                    screenshot = arrayOf(openSettingsIcon, R.drawable.samsung_78_app_info_disable_battery_optimisation_2, R.drawable.samsung_78_app_info_disable_battery_optimisation_3, R.drawable.samsung_78_app_info_disable_battery_optimisation_4, R.drawable.samsung_78_app_info_disable_battery_optimisation_5),
                                    isSnackbar = false,
                                    button1 = settingsIntent,
                                    button1Icon = powerIcon,
                                    icon = logoSamsung,
                                    steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                            "<b>Step 2</b> - Go to \"Battery\" on the \"App info\"",
                                            "<b>Step 3</b> - Select \"Optimise battery usage\"",
                                            "<b>Step 4</b> - Switch \"Apps not optimized\" to \"All apps\"",
                                            "<b>Step 5</b> - Find EverTrack and turn optimisation Off")
                            )
                    )
                }

                // An exact match on API 28 adds four guides. Each guide sends its button to a
                // different screen: App info, the device-care package, the battery screen and the
                // memory screen.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    // The auto-optimisation guide uses an ACTION_VIEW intent that has no data and
                    // is limited by setPackage to one package. It is built directly, with no
                    // canResolve probe first.
                    list += listOf(
                            Issue(
                                    id = "samsung_9_battery_optimisation",
                                    titleShort = "Disable battery optimisation",
                                    titleLong = "<b>Disable battery optimisation on EverTrack</b>\n<br>\n" +
                                            "Please disable battery optimisation to make sure the app can work properly.",
                                    summary = "Disable battery optimisation",
                                    screenshot = arrayOf(openSettingsIcon, R.drawable.samsung_9_disable_battery_optimisation_2, R.drawable.samsung_9_disable_battery_optimisation_3, R.drawable.samsung_9_disable_battery_optimisation_4, R.drawable.samsung_9_disable_battery_optimisation_5, R.drawable.samsung_9_disable_battery_optimisation_6),
                                    isSnackbar = false,
                                    button1 = settingsIntent,
                                    button1Icon = powerIcon,
                                    icon = logoSamsung,
                                    steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                            "<b>Step 2</b> - Go to \"Battery\" on the \"App info\"",
                                            "<b>Step 3</b> - Select \"Optimise battery usage\"",
                                            "<b>Step 4</b> - Tap \"Apps not optimized\"",
                                            "<b>Step 5</b> - Select \"All\"",
                                            "<b>Step 6</b> - Find EverTrack and Disable optimisation")
                            ),
                            Issue(
                                    id = "samsung_9_auto_optimisation",
                                    titleShort = "Auto optimisation",
                                    titleLong = "<b>Turn \"auto optimisation\" OFF</b>\n<br>\n" +
                                            "Auto optimisation can kill an app or cause other stability issues. Please turn it off to make sure EverTrack can operate optimally.",
                                    summary = "Disable battery optimisation for EverTrack",
                                    screenshot = arrayOf(R.drawable.samsung_9_auto_optimisation_1, R.drawable.samsung_9_auto_optimisation_2, R.drawable.samsung_9_auto_optimisation_3),
                                    isSnackbar = true,
                                    button1 = Intent(Intent.ACTION_VIEW).setPackage("com.samsung.android.lool"),
                                    button1Icon = autoOptimisationIcon,
                                    icon = logoSamsung
                            ),
                            Issue(
                                    id = "samsung_9_app_power_management",
                                    titleShort = "Disable \"App power\" management",
                                    titleLong = "<b>Disable \"App power\" management options</b>\n<br>\n" +
                                            "App power management can kill EverTrack app or disable to run in background. Please disable power management to keep EverTrack app in working condition.",
                                    summary = "Disable \"App power\" management options",
                                    screenshot = arrayOf(R.drawable.samsung_9_app_power_management_1, R.drawable.samsung_9_app_power_management_2, R.drawable.samsung_9_app_power_management_3),
                                    isSnackbar = true,
                                    icon = logoSamsung,
                                    button1 = batteryActivityIntent,
                                    button1Icon = appPowerIcon
                            ),
                            Issue(
                                    id = "samsung_9_memory_optimisation",
                                    titleShort = "Memory optimisation",
                                    titleLong = "<b>Do not optimise EverTrack's memory usage</b>\n<br>\n" +
                                            "System automatically optimise memory usage and it may kill EverTrack app when it's running in background. Please add EverTrack to the list of apps aren't checked.",
                                    summary = "Do not optimise EverTrack's memory usage",
                                    screenshot = arrayOf(R.drawable.samsung_9_memory_optimisation_1, R.drawable.samsung_9_memory_optimisation_2, R.drawable.samsung_9_memory_optimisation_3),
                                    isSnackbar = true,
                                    icon = logoSamsung,
                                    button1 = ramActivityIntent,
                                    button1Icon = ramIcon
                            )
                    )
                }

                // An exact match on API 29 adds three guides. Two of them reuse ids from the API
                // 28 branch. Since the two equality checks cannot both hold, each id still appears
                // only once in any returned list.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    // These guides have the same buttons as their API 28 counterparts, but they
                    // add numbered steps. Their screenshots start with the open-settings image so
                    // that they line up with those steps.
                    list += listOf(
                            Issue(
                                    id = "samsung_10_auto_optimisation",
                                    titleShort = "Auto optimisation",
                                    titleLong = "<b>Turn \"auto optimisation\" OFF</b>\n<br>\n" +
                                            "Auto optimisation can kill an app or cause other stability issues. Please turn it off to make sure EverTrack can operate optimally.",
                                    summary = "Disable battery optimisation for EverTrack",
                                    screenshot = arrayOf(openSettingsIcon, R.drawable.sam_a10_auto_1, R.drawable.sam_a10_auto_2, R.drawable.sam_a10_auto_3),
                                    isSnackbar = true,
                                    button1 = Intent(Intent.ACTION_VIEW).setPackage("com.samsung.android.lool"),
                                    button1Icon = autoOptimisationIcon,
                                    icon = logoSamsung,
                                    steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                            "<b>Step 2</b> - In \"Device care\" tap the \"More\" icon",
                                            "<b>Step 3</b> - Select the \"Advanced\" option",
                                            "<b>Step 4</b> - Disable all the \"Auto optimization\" settings")
                            ),
                            Issue(
                                    id = "samsung_9_app_power_management",
                                    titleShort = "Disable \"App power\" management",
                                    titleLong = "<b>Disable \"App power\" management options</b>\n<br>\n" +
                                            "App power management can kill EverTrack app or disable to run in background. Please disable power management to keep EverTrack app in working condition.",
                                    summary = "Disable \"App power\" management options",
                                    screenshot = arrayOf(openSettingsIcon, R.drawable.sam_a10_power_1, R.drawable.sam_a10_power_2, R.drawable.sam_a10_power_3),
                                    isSnackbar = true,
                                    icon = logoSamsung,
                                    button1 = batteryActivityIntent,
                                    button1Icon = appPowerIcon,
                                    steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                            "<b>Step 2</b> - In \"Device care\" tap on \"Battery\"",
                                            "<b>Step 3</b> - Open \"App power management\"",
                                            "<b>Step 4</b> - Disable \"Adaptive battery\" and \"App sleep\"")
                            ),
                            Issue(
                                    id = "samsung_9_memory_optimisation",
                                    titleShort = "Memory optimisation",
                                    titleLong = "<b>Do not optimise EverTrack's memory usage</b>\n<br>\n" +
                                            "System automatically optimise memory usage and it may kill EverTrack app when it's running in background. Please add EverTrack to the list of apps aren't checked.",
                                    summary = "Do not optimise EverTrack's memory usage",
                                    screenshot = arrayOf(openSettingsIcon, R.drawable.sam_a10_memo_1, R.drawable.sam_a10_memo_2, R.drawable.sam_a10_memo_3, R.drawable.sam_a10_memo_4),
                                    isSnackbar = true,
                                    icon = logoSamsung,
                                    button1 = ramActivityIntent,
                                    button1Icon = ramIcon,
                                    steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                            "<b>Step 2</b> - In \"Device care\" tap the \"Memory\"",
                                            "<b>Step 3</b> - Open \"Apps to exclude from cleaning\"",
                                            "<b>Step 4</b> - Tap \"Add apps\"",
                                            "<b>Step 5</b> - Select \"EverTrack\" app and tap \"Add\"")
                            )
                    )
                }


                // When no version condition above matched, this list is returned empty.
                return list
            }
            // The branch for vendor code 0 holds at most one guide. Both guides here point their
            // button at this app's App info page.
            0 -> {
                val list = mutableListOf<Issue>()

                val settingsIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                }

                // The else-if makes the two guides mutually exclusive. API 28 and above gets the
                // first guide, API 26 and 27 get the second, and below API 26 the list stays
                // empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    list.addAll(
                        issueList(Issue(
                            id = "huawei_9_power_management",
                            titleShort = "Disable auto power management",
                            titleLong = "<b>Disable auto power management</b>\n<br>\n" +
                                    "Huawei's agressive power optimisation can kill an app or cause other stability issues. Please enable EverTrack to run in background to ensure optimal operation.",
                            summary = "Disable auto power management!",
                            screenshot = arrayOf(openSettingsIcon, R.drawable.huawei_9_power_management_2, R.drawable.huawei_9_power_management_3, R.drawable.huawei_9_power_management_4),
                            button1 = settingsIntent,
                            button1Icon = powerIcon,
                            icon = logoHuawei,
                            steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                    "<b>Step 2</b> - Select \"Power usage details\"",
                                    "<b>Step 3</b> - Select \"App launch\"",
                                    "<b>Step 4</b> - Disable \"Manage automatically\" option")
                        ))
                    )
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This guide differs from the API 28 guide only in its id, its screenshots and
                    // the menu names in its steps.
                    list.addAll(
                        issueList(Issue(
                            id = "huawei_8_power_management",
                            titleShort = "Disable auto power management",
                            titleLong = "<b>Disable auto power management</b>\n<br>\n" +
                                    "Huawei's agressive power optimisation can kill an app or cause other stability issues. Please enable EverTrack to run in background to ensure optimal operation.",
                            summary = "Disable auto power management!",
                            screenshot = arrayOf(openSettingsIcon, R.drawable.huawei_8_battery_management_2, R.drawable.huawei_8_battery_management_3, R.drawable.huawei_8_battery_management_4),
                            button1 = settingsIntent,
                            button1Icon = powerIcon,
                            icon = logoHuawei,
                            steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                    "<b>Step 2</b> - Go to \"Battery\" on the \"App info\"",
                                    "<b>Step 3</b> - Go to \"Launch\"",
                                    "<b>Step 4</b> - Disable \"Manage automatically\" option")
                        ))
                    )
                }

                // The list holds one guide, or none when the API level is below 26.
                return list
            }
            // The branch for vendor code 1 only produces a guide from API 29 (Q) upward. Older
            // levels return an empty list, and no intent is built for them.
            1 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    val list = mutableListOf<Issue>()

                    val settingsIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.parse("package:${context.packageName}")
                    }

                    // The function reference is stored as validCheck and is not called here. The
                    // Issue can run checkBackgroundOptimizationDisabled later, whenever it needs
                    // to.
                    list.addAll(issueList(Issue(
                            id = "oneplus_6_battery_optimization",
                            titleShort = "Disable battery optimization",
                            titleLong = "<b>Disable battery optimization</b>\n<br>\n" +
                                    "OnePlus's power optimization can kill an app or cause other stability issues. Please enable EverTrack to run in background to ensure optimal operation.",
                            summary = "Enable autostart and Disable Battery saver!",
                            screenshot = arrayOf(R.drawable.open_settings, R.drawable.oneplus6_1, R.drawable.oneplus6_2, R.drawable.oneplus6_3),
                            button1 = settingsIntent,
                            button1Icon = powerIcon,
                            icon = R.drawable.oneplus_logo,
                            validCheck = ::checkBackgroundOptimizationDisabled,
                            steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                    "<b>Step 2</b> - Go to \"Advanced\" on the \"App info\"",
                                    "<b>Step 3</b> - Tap \"Battery optimization\"",
                                    "<b>Step 4</b> - Select \"Don't optimize\"")
                    )))
                    return list
                }

                // API 28 and below reach this line.
                return emptyList()
            }
            else -> {
                // This branch is reached for any vendor code other than 0, 1 or 2. It does not
                // check the API level at all.
                val list = mutableListOf<Issue>()

                val settingsIntent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                }

                // The guide is added only when the hasAutostart() extension on the context returns
                // false. If it returns true, this branch gives an empty list.
                if (!context.hasAutostart()) {
                    list.addAll(
                        issueList(Issue(
                            id = "xiaomi_miui10_battery",
                            titleShort = "Set power management",
                            titleLong = "<b>Enable autostart and Disable Battery saver</b>\n<br>\n" +
                                    "Xiaomi's aggressive power optimisation can kill an app or cause other stability issues. Please enable EverTrack to start with system and disable battery optimisation.",
                            summary = "Enable autostart and Disable Battery saver!",
                            screenshot = arrayOf(R.drawable.open_settings, R.drawable.xiaomi_miui10_battery_2, R.drawable.xiaomi_miui10_battery_3),
                            button1 = settingsIntent,
                            button1Icon = powerIcon,
                            icon = R.drawable.logo_xiaomi,
                            validCheck = ::checkBackgroundOptimizationDisabled,
                            steps = arrayOf("<b>Step 1</b> - Select \"Open settings\" below",
                                    "<b>Step 2</b> - Enable autostart / Disable battery saver",
                                    "<b>Step 3</b> - Set \"No restrictions\"")
                        ))
                    )
                    // The list holds exactly one guide, and it carries the same validCheck
                    // reference as the code 1 guide.
                    return list
                }

                // This line is reached when hasAutostart() returned true.
                return emptyList()
            }
        }
    }
}
