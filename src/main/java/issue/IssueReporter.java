/*
 * Owns the issue list, built once at construction, and filters it on demand. Unresolved issues run
 * every check anew on each call, and both the critical count and the alert list build on that
 * result. Muting is a boolean per issue id in sharedPreferences. showIssueDialog opens the login
 * variant through fragmentManager, which must be set first, and the walk chains through
 * NextIssueCallback.
 */
package issue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;

import com.calvovio.evertrack.CorvusApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking issues the app knows of, the dialogs that walk the user through them, and which
 * issues the user chose to ignore (booleans under the issue's id in its preferences).
 */
public class IssueReporter {
    /** The preferences holding the flags, and also "issue_dialog_last_index". */
    public final SharedPreferences sharedPreferences;
    /** The FragmentManager the issue dialogs are shown through. */
    public FragmentManager fragmentManager;
    /** The application context the issues' checks run with. */
    public Context context;
    private final List<Issue> issues = new ArrayList<>();

    public IssueReporter(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        context = CorvusApplication.context;
        issues.addAll(IssueList.create(context));
    }

    public boolean isSuppressed(String issueId) {
        return sharedPreferences.getBoolean(issueId, false);
    }

    /** Every issue. */
    public List<Issue> getAllIssues() {
        // This is the reporter's own list, not a copy, so a caller's changes alter what every
        // later filter sees.
        return issues;
    }

    /** The issues whose check fails now (a guide without a check always), less those the user muted. */
    public List<Issue> getUnresolvedIssues() {
        List<Issue> unresolved = new ArrayList<>();
        for (Issue issue : issues) {
            // Muting is tested first, so a muted issue's check never runs.
            if (!isSuppressed(issue.getId()) && (issue.getResolveCheck() == null || !issue.getResolveCheck().invoke(context))) {
                unresolved.add(issue);
            }
        }
        return unresolved;
    }

    /** The issues that have a page in the after-login walk. */
    public List<Issue> getTutorialIssues() {
        List<Issue> walked = new ArrayList<>();
        for (Issue issue : issues) {
            if (!issue.getSkipInTutorial()) {
                walked.add(issue);
            }
        }
        return walked;
    }

    /** Some unresolved issue keeps tracking from working. */
    public boolean hasCriticalIssues() {
        // This runs every check through getCriticalIssueCount, so each call costs a full pass.
        return getCriticalIssueCount() > 0;
    }

    /** Shows the dialog for one issue; callback runs once it is closed. */
    public void showIssueDialog(Issue issue, NextIssueCallback callback) {
        // true picks the login variant with Allow and Skip; the issue id serves as the fragment
        // tag.
        IssueFragment dialog = IssueFragment.newInstance(issue, true);
        dialog.callback = callback;
        dialog.show(fragmentManager, issue.getId());
    }

    /** The unresolved issues shown in the issue bar and list. */
    public List<Issue> getIssues() {
        List<Issue> shown = new ArrayList<>();
        for (Issue issue : getUnresolvedIssues()) {
            if (issue.getShowInAlerts()) {
                shown.add(issue);
            }
        }
        return shown;
    }

    /** Unresolved permission issues: without those the app can't track. */
    public int getCriticalIssueCount() {
        int count = 0;
        for (Issue issue : getUnresolvedIssues()) {
            // Only issues flagged as permission issues count. With location denied and GPS off the
            // count is 1, because the GPS issue has no such flag.
            if (issue.isPermissionIssue()) {
                count++;
            }
        }
        return count;
    }
}
