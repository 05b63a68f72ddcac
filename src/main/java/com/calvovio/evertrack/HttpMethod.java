/*
 * The two HTTP methods a request can use: GET or POST.
 */
package com.calvovio.evertrack;

public enum HttpMethod {
    METHOD_GET,
    METHOD_POST
}
