/*
 * Runs the loader's background load for a BackgroundTask. It marks the task started before any
 * work and, in every case, hands the result to postResult, with null as the result on failure.
 */
package app.task;

import android.os.Binder;
import android.os.Process;

import androidx.core.os.OperationCanceledException;

import java.util.concurrent.Callable;

public final class WorkerCallable implements Callable<Object> {

    public final BackgroundTask task;



    public WorkerCallable(BackgroundTask task) {
        this.task = task;

    }

    public final Object call() {
        // Set before any work so that TaskFuture.done leaves the posting to this method.
        this.task.started.set(true);
        Object result = null;

        try {
            // background thread priority
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            try {
                result = this.task.loader.onLoadInBackground();
            } catch (OperationCanceledException e) {
                // A cancellation exception is swallowed, leaving the result null, only when the
                // task was already flagged as cancelled.
                if (!this.task.cancelled.get()) {
                    throw e;
                }
            }

            Binder.flushPendingCommands();
        } catch (Throwable e) {
            // Any failure flags the task as cancelled, so the main-thread dispatch calls the
            // cancel callback, and is then rethrown into the future.
            this.task.cancelled.set(true);

            throw e;
        } finally {
            task.postResult(result);
        }

        return result;
    }
}
