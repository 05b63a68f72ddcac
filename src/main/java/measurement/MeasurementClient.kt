/*
 * Turns MeasurementManager's callback calls into suspend functions. Each wrapped method hands the
 * manager a DirectExecutor and a ResultContinuationReceiver built on the current continuation,
 * then suspends until that receiver resumes it. The class is abstract and every method is open, so
 * subclasses can replace any of them.
 */
package measurement

import android.adservices.measurement.MeasurementManager
import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import outcome.ResultContinuationReceiver

abstract class MeasurementClient(
    val measurementManager: MeasurementManager,
) {
    open suspend fun getMeasurementApiStatus(): Int {
        // The status Int from the manager is returned as it arrives.
        return suspendCancellableCoroutine { continuation ->
            measurementManager.getMeasurementApiStatus(DirectExecutor(), ResultContinuationReceiver(continuation))
        }
    }

    open suspend fun registerTrigger(trigger: Uri) {
        // The result value is discarded. No cancellation handler is registered, so cancelling the
        // coroutine does not withdraw the manager call.
        suspendCancellableCoroutine<Any> { continuation ->
            measurementManager.registerTrigger(trigger, DirectExecutor(), ResultContinuationReceiver(continuation))
        }
    }

    open suspend fun registerWebSource(request: WebSourceRegistration) {
        throw NullPointerException()
    }

    open suspend fun registerSource(registrationUri: Uri, inputEvent: InputEvent?) {
        suspendCancellableCoroutine<Any> { continuation ->
            measurementManager.registerSource(registrationUri, inputEvent, DirectExecutor(), ResultContinuationReceiver(continuation))
        }
    }

    open suspend fun runRegistration(request: SourceRegistration) {
        coroutineScope { }
    }

    open suspend fun deleteRegistrations(request: DeletionRequest) {
        throw NullPointerException()
    }

    open suspend fun registerWebTrigger(request: WebTriggerRequest) {
        throw NullPointerException()
    }
}
