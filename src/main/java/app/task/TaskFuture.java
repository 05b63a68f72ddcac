/*
 * A FutureTask that reports a BackgroundTask's outcome once its work completes or is cancelled.
 * Its done hook reads the result and posts it only when the WorkerCallable never began. Once the
 * worker has started, posting is left to the worker.
 */
package app.task;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

  public final class TaskFuture extends FutureTask<Object> {

    public final BackgroundTask task;

        public TaskFuture(BackgroundTask task, WorkerCallable callable) {
            super(callable);
            this.task = task;
        }



        /**
         * A cancelled future posts null when the worker never ran, so the loader is still
         * notified. An interrupted get is only logged.
         */
        @Override
        public final void done() {
            AtomicBoolean started = this.task.started;

            Object result;
            try {
                result = this.get();
            } catch (InterruptedException e) {
                Log.w("AsyncTask", e);

                return;
            } catch (ExecutionException e) {
                // A failure inside the worker is rethrown here, wrapping the original cause.
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            } catch (CancellationException e) {
                if (!started.get()) {
                    this.task.postResult(null);
                }

                return;
            } catch (Throwable e) {
                throw new RuntimeException("An error occurred while executing doInBackground()", e);
            }

            // the result is posted here only if the worker never started
            if (!started.get()) {
                this.task.postResult(result);
            }

        }


    }
