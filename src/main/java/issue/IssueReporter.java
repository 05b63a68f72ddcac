package issue;

import android.content.SharedPreferences;

/**
 * Keeps which tracking issues the user chose to ignore, as booleans under the issue's id in its
 * preferences.
 */
public class IssueReporter {
    /** The preferences holding the flags; a SharedPreferences. */
    public final Object sharedPreferences;

    public IssueReporter(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public boolean isSuppressed(String issueId) {
        return ((SharedPreferences) sharedPreferences).getBoolean(issueId, false);
    }
}
