/*
 * Builds a package number from the logged-in user as aid and uid joined by a colon, for example
 * 12:345, and passes duration formatting on to format.DurationFormatter.
 */
package app.format;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;

/** Numbers the data packages sent to the server; formatDuration: the intervals the live-tracking screen shows. */
public class DurationFormatter {
    /** The number the server files this user's packages under: account id and user id. */
    public static String getPackageNo() {
        // getCurrentUser returns null when nobody is logged in, as LoginState checks, so this
        // throws in that case.
        User user = UserSession.getCurrentUser();
        return user.aid + ":" + user.uid;
    }

    public static String formatDuration(int seconds) {
        return format.DurationFormatter.format(seconds);
    }
}
