/*
 * Holds the login result's fields; User copies all of them except uploadDeviceLog and token.
 */
package com.calvovio.evertrack.model.response;

/** The result of a login: the account as the server knows it, and the session token. */
public class LoginResponse {
    public String aid;
    public String uid;
    public String email;
    public String name;
    public String accountType;
    public String loginLevel;
    public String userType;
    public String accountState;
    public boolean uploadDeviceLog;
    public String token;
}
