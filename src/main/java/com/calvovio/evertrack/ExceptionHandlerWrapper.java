/*
 * Wraps an uncaught-exception handler and passes each uncaught throwable on to the handler
 * installed before it, when there is one. With a null delegate, nothing more is done with the
 * throwable here.
 */
package com.calvovio.evertrack;

import java.util.Objects;

/**
 * Error Handling class
 */
public final class ExceptionHandlerWrapper implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler delegate;

    /**
     *
     * @param delegate A previously installed handler or <code>null</code>.
     */
    public ExceptionHandlerWrapper(Thread.UncaughtExceptionHandler delegate) {
        this.delegate = delegate;
    }


    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            // Any exception raised while turning the thread into text is printed and swallowed, so
            // it cannot keep the throwable from reaching the delegate.
            Objects.toString(t);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (delegate != null) {
            delegate.uncaughtException(t, e);
        }

    }

}
