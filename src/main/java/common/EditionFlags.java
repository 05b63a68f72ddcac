/*
 * Static flags the main screen reads. The business edition is read from the signed-in user's
 * account type on every call, ignoring case, and no user gives false; the Play services check is
 * never skipped.
 */
package common;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;

/** Edition and start-up flags of the main screen. */
public final class EditionFlags {

    /** The account is a business one (registration gives "Business" or "Personal"). */
    public static boolean isBusiness() {
        User user = UserSession.getCurrentUser();
        return user != null && "business".equalsIgnoreCase(user.accountType);
    }

    /** No build of the app skips the Google Play services check. */
    public static boolean isPlayServicesCheckSkipped() {
        return false;
    }
}
