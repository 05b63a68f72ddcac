package issue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;

import com.calvovio.evertrack.CorvusApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking issues the app knows of (filled through g()), the dialogs that walk the user
 * through them, and which issues the user chose to ignore (booleans under the issue's id in its
 * preferences). The one-letter names are the callers'.
 */
public class IssueReporter {
    /** The preferences holding the flags; a SharedPreferences. */
    public final Object sharedPreferences;
    /** The same preferences, which also hold "issue_dialog_last_index". */
    public Object d;
    /** The FragmentManager the issue dialogs are shown through. */
    public Object g;
    /** The application context the issues' checks run with. */
    public Object b;
    private final List<Issue> issues = new ArrayList<>();

    public IssueReporter(SharedPreferences sharedPreferences) {
        this.sharedPreferences = d = sharedPreferences;
        b = CorvusApplication.context;
        issues.addAll(IssueList.create((Context) b));
    }

    public boolean isSuppressed(String issueId) {
        return ((SharedPreferences) sharedPreferences).getBoolean(issueId, false);
    }

    /** Every issue. */
    public List<Issue> g() {
        return issues;
    }

    /** The issues whose check fails now (a guide without a check always), less those the user muted. */
    public List<Issue> f() {
        List<Issue> unresolved = new ArrayList<>();
        for (Issue issue : issues) {
            if (!isSuppressed(issue.getId()) && (issue.getResolveCheck() == null || !issue.getResolveCheck().invoke((Context) b))) {
                unresolved.add(issue);
            }
        }
        return unresolved;
    }

    /** The issues that have a page in the after-login walk. */
    public List<Issue> j() {
        List<Issue> walked = new ArrayList<>();
        for (Issue issue : issues) {
            if (!issue.getSkipInTutorial()) {
                walked.add(issue);
            }
        }
        return walked;
    }

    /** Some unresolved issue keeps tracking from working. */
    public boolean l() {
        return getCriticalIssueCount() > 0;
    }

    /** Shows the dialog for one issue; callback runs once it is closed. */
    public void r(Issue issue, NextIssueCallback callback) {
        IssueFragment dialog = IssueFragment.newInstance(issue, true);
        dialog.callback = callback;
        dialog.show((FragmentManager) g, issue.getId());
    }

    /** The unresolved issues shown in the issue bar and list. */
    public List<Issue> getIssues() {
        List<Issue> shown = new ArrayList<>();
        for (Issue issue : f()) {
            if (issue.getShowInAlerts()) {
                shown.add(issue);
            }
        }
        return shown;
    }

    /** Unresolved permission issues: without those the app can't track. */
    public int getCriticalIssueCount() {
        int count = 0;
        for (Issue issue : f()) {
            if (issue.isPermissionIssue()) {
                count++;
            }
        }
        return count;
    }
}
