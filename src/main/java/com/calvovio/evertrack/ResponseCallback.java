/*
 * Callback that receives one ApiResponseWrapper, the parsed form of an HTTP reply.
 */
package com.calvovio.evertrack;

public interface ResponseCallback {
	void onResponse(ApiResponseWrapper response);
}
