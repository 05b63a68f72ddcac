/*
 * Lets a BackgroundTask reach its loader's background load, the pending-task hand-off, and the
 * completion and cancellation reports through one interface.
 */
package app.task;

/**
 * The loader a BackgroundTask works for: loads in the background, runs the next pending task and
 * hears the result (androidx.loader's AsyncTaskLoader, whose members for this are package-private).
 */
public interface TaskLoader {
    Object onLoadInBackground();

    void executePendingTask();

    void dispatchOnCancelled(BackgroundTask task, Object result);

    void dispatchOnLoadComplete(BackgroundTask task, Object result);
}
