/*
 * Groups the Gson-mapped classes that describe the server's answers; fields stay null when the
 * body lacks them.
 */
package com.calvovio.evertrack;

import com.google.gson.JsonElement;

/**
 * Shapes of the server's answers.
 */
public final class Gateway {

    /** The rewritten body {result, message, error} built by ApiResponseWrapper. */
    public static final class ApiResponse {
        public JsonElement result;
        public String message;
        public String error;
    }
}
