/*
 * dispatch is handed the queue together with its worker, and shouldRedispatch returning true tells
 * that worker to give its thread back.
 */
package app.dispatch;

import app.scheduling.LimitedQueue;

/** Runs a queue's worker; asked after a batch whether the worker should give its thread back. */
public interface TaskDispatcher {
    boolean shouldRedispatch();

    void dispatch(LimitedQueue queue, Runnable worker);
}
