/*
 * Reports login status from UserSession's current user, read afresh on every call with nothing
 * cached.
 */
package app.compat;

import com.calvovio.evertrack.helper.UserSession;

public final class LoginState {

    /** True when no user is logged in, so there is no tracking to stop before a logout. */
    public static boolean isLoggedOut() {
        return UserSession.getCurrentUser() == null;
    }
}
