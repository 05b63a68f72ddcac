/*
 * Mirrors an activity's lifecycle onto IssueHost.isStarted, which is true from ON_START until
 * ON_STOP; all other events leave it unchanged.
 */
package visibility

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ActivityStateObserver(
    val host: IssueHost,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> host.isStarted = true
            Lifecycle.Event.ON_STOP -> host.isStarted = false
            else -> Unit
        }
    }
}
