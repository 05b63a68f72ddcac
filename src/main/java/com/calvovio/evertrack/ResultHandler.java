/*
 * Splits a delivered answer between two listeners by whether its body reports success.
 */
package com.calvovio.evertrack;

/**
 * Success handler of a request whose answer may still carry an error: an answer without one goes
 * to the result listener, any other to the error listener.
 */
public class ResultHandler implements ResponseCallback {

    public final int kind;
    public final ResponseCallback resultListener;
    public final ResponseCallback errorListener;

    public ResultHandler(int kind, ResponseCallback resultListener, ResponseCallback errorListener) {
        this.kind = kind;
        this.resultListener = resultListener;
        this.errorListener = errorListener;
    }

    /**
     * Both listeners must be non-null, because the chosen one is called without a check. A 200
     * answer whose body holds an error goes to errorListener.
     */
    @Override
    public void onResponse(ApiResponseWrapper response) {
        (response.isSuccess() ? resultListener : errorListener).onResponse(response);
    }
}
