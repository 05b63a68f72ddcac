/*
 * Account data for one user, filled from a login result or left empty for deserialization. The
 * role and state checks compare strings without regard to case.
 */
package com.calvovio.evertrack.model;

import com.calvovio.evertrack.model.response.LoginResponse;

/** A user of this device, stored as JSON in the preferences. */
public class User {
    public String aid;
    public String uid;
    public String email;
    public String name;
    public String password;
    public boolean remember;
    public String accountType;
    public String loginLevel;
    public String userType;
    public String accountState;

    public User() {
    }

    /**
     * Copies the account fields only, leaving password and remember at their defaults.
     */
    public User(LoginResponse response) {
        aid = response.aid;
        uid = response.uid;
        email = response.email;
        name = response.name;
        accountType = response.accountType;
        loginLevel = response.loginLevel;
        userType = response.userType;
        accountState = response.accountState;
    }

    public boolean isAdmin() {
        // Case-insensitive, so "Admin" also counts.
        return "admin".equalsIgnoreCase(userType);
    }

    public boolean isDispatcher() {
        return "dispatcher".equalsIgnoreCase(userType);
    }

    public boolean isActive() {
        // Any state but "inactive", including null, counts as active.
        return !"inactive".equalsIgnoreCase(accountState);
    }
}
