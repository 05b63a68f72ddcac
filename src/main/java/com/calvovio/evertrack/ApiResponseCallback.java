/*
 * Receives a request's outcome for ApiRequest.execute: onResult or onError, then always
 * onFinished.
 */
package com.calvovio.evertrack;

/** Hears how a request went: its result or its error, then that it finished. */
public interface ApiResponseCallback {
    void onResult(ApiResponseWrapper response);

    void onError(ApiResponseWrapper response);

    void onFinished();
}
