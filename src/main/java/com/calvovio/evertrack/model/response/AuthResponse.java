/*
 * Holds the session token saved after login.
 */
package com.calvovio.evertrack.model.response;

/** The login session, stored under "auth". */
public class AuthResponse {
    public String token;

    public AuthResponse(String token) {
        this.token = token;
    }
}
