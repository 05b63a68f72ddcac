/*
 * Subclasses supply tasks through nextTask. dispatcher holds the TaskDispatcher that runs the
 * queue's workers and is null until it is assigned.
 */
package app.scheduling;

import app.dispatch.TaskDispatcher;

/** Tasks run by a limited number of workers on its dispatcher. */
public abstract class LimitedQueue {
    public TaskDispatcher dispatcher;

    /** The next task, or null when the queue is empty. */
    public abstract Runnable nextTask();
}
