/*
 * Forwards a failure to the current thread's uncaught-exception handler, or to its thread group
 * when none is set; the coroutine context is ignored.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;

/** A task's failure goes to the thread's uncaught-exception handler. */
public final class ErrorHandling {
    public static void handle(CoroutineContext context, Throwable e) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
    }
}
