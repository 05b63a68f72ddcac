/*
 * Describes one issue the app shows the user, with its texts, settings Intent, image and layout
 * resources, help steps, flags for the tutorial, alerts and permissions, and an optional check
 * taking a Context that reports whether it is resolved. The secondary constructor fills the
 * primary one by position: titleShort goes to titleText, titleLong to descriptionText, summary to
 * resolveText, button1 to settingsIntent, screenshot to helpImages and steps to helpDescription.
 */
package issue

import android.content.Context
import android.content.Intent
import com.calvovio.evertrack.R

/**
 * As a data class, equals and hashCode compare the array, Intent and function fields by reference,
 * so two issues whose arrays have equal contents are still unequal.
 */
data class Issue(
    val id: String,
    val titleText: String = "",
    val descriptionText: String = "",
    val resolveText: String = "",
    val settingsIntent: Intent? = null,
    val listIcon: Int? = null,
    val manufacturerImage: Int? = null,
    val helpImages: Array<Int>? = null,
    val alertFragmentLayout: Int? = null,
    val loginFragmentLayout: Int? = null,
    val helpDescription: Array<String>? = null,
    val skipInTutorial: Boolean = false,
    val resolveCheck: ((context: Context) -> Boolean)? = null,
    val permissionIds: List<String>? = null,
    val requestPermissionsOnLaunch: Boolean = true,
    val executeActionImmediately: Boolean = false,
    val confirmBeforeSkip: Boolean = false,
    val isPermissionIssue: Boolean = false,
    val showInAlerts: Boolean = true,
    val showOnlyWhileUnresolved: Boolean = false,
    val createHandler: Any? = null,
    val handleNextIssue: Runnable? = null
) {
    /**
     * A vendor's battery guide (battery.guide.OemGuide), on the step-by-step page. A guide without
     * a check is left out of the walk after login; a snackbar-style guide opens its settings at once.
     */
    constructor(
        id: String, titleShort: String, titleLong: String, summary: String, screenshot: Array<Int>? = null,
        isSnackbar: Boolean = false, button1: Intent? = null, button1Icon: Int? = null, icon: Int? = null,
        steps: Array<String>? = null, validCheck: ((context: Context) -> Boolean)? = null
    ) : this(
        id, titleShort, titleLong, summary, button1, button1Icon, icon, screenshot, R.layout.issue_consent,
        R.layout.issue_consent, steps, skipInTutorial = validCheck == null, resolveCheck = validCheck,
        executeActionImmediately = isSnackbar
    )
}
