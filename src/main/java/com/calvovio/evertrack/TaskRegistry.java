/*
 * Keeps the list of shown notifications under one lock, so registering, removing and class lookups
 * from different threads see the same list. A registered task is shown at once and stays listed
 * until removeAll cancels every task of its class.
 */
package com.calvovio.evertrack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The notifications currently shown. Registering shows a task, replacing one with the same id;
 * removeAll cancels every task of a class.
 */
public final class TaskRegistry {
    private static final List<TrackedTask> tasks = new ArrayList<>();

    public static synchronized void register(TrackedTask task) {
        // Dropping a listed task with the same id keeps one entry per id; it needs no cancel,
        // since notify with the same id replaces its notification.
        tasks.removeIf(shown -> shown.id == task.id);
        tasks.add(task);
        task.show();
    }

    public static synchronized void removeAll(Class<?> type) {
        // An explicit iterator is needed to remove entries while looping; each removed task's
        // notification is then cancelled.
        for (Iterator<TrackedTask> it = tasks.iterator(); it.hasNext(); ) {
            TrackedTask task = it.next();
            if (type.isInstance(task)) {
                it.remove();
                task.cancel();
            }
        }
    }

    /**
     * Package-private; tasks reach it through TrackedTask.isRegistered.
     */
    static synchronized boolean isRegistered(Class<?> type) {
        for (TrackedTask task : tasks) {
            if (type.isInstance(task)) return true;
        }
        return false;
    }
}
