/*
 * Two callbacks that each receive a login result as an untyped Object.
 */
package app.callback;

/** Receives the result of a login. */
public interface ResultCallback {
    void onResponse(Object result);

    void onSuccess(Object result);
}
