/*
 * Receives a Boolean and, depending on kind, schedules follow-up work on the main thread. Kind 0
 * treats the context as CorvusApplication and posts an ApplicationTask through a main-looper
 * Handler. Any other kind treats the context as MainActivity and uses runOnUiThread. The Boolean
 * value itself is not passed on to either task.
 */
package com.calvovio.evertrack;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import handler.ValueHandler;

public final class ResultConsumer implements ValueHandler {

    public final int kind;
    public final ContextWrapper context;

    public ResultConsumer(ContextWrapper context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void accept(Object o) {
        // A context that is not of the class its kind expects, or a value that is not a Boolean,
        // fails here with a ClassCastException.
        switch(this.kind) {
            case 0:
                accept((CorvusApplication) this.context, (Boolean) o);
                break;
            default:
                accept((MainActivity) this.context, (Boolean) o);
                break;
        }
    }

    /* Callers */

    private static void accept(CorvusApplication application, Boolean success) {
        // Posting through a Handler always queues the task, even on the main thread.
        // runOnUiThread, used below, runs the task at once when already on the UI thread.
        new Handler(Looper.getMainLooper()).post(new ApplicationTask(application, 1));
    }

    private static void accept(MainActivity self, Boolean success) {
        self.runOnUiThread(new MainActivityTask(self, 0));
    }

}
