/*
 * Pairs a loader with a FutureTask-backed worker and returns its result to the main thread. The
 * constructor builds a TaskFuture around a WorkerCallable, and both point back to this task to set
 * and read the started and cancelled flags. Whichever side finishes calls postResult, which queues
 * a kind-0 DispatchRunnable that calls the loader.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements Runnable {

   public final TaskFuture future;
   public final TaskLoader loader;
   public final AtomicBoolean started ;
   public volatile Status status;
    public  final AtomicBoolean cancelled ;
    public   boolean posted;
   public static Handler mainHandler;

    public BackgroundTask(final TaskLoader loader) {
       this.future = new TaskFuture(this, new WorkerCallable(this));
        this.loader = loader;

        status = Status.PENDING;
       cancelled  = new AtomicBoolean();
       started = new AtomicBoolean();


}

    /**
     * The main-looper Handler is shared by all tasks and created on the first post; the class lock
     * keeps concurrent first posts from each creating one.
     */
    public final void postResult(final Object result) {
            Handler handler;
            synchronized (BackgroundTask.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                handler = mainHandler;
            }
            handler.post(new DispatchRunnable(0, this, result));
    }


    @Override
    public void run() {
        this.posted = false;
        this.loader.executePendingTask();
    }


}
