/*
 * One link of the issue walk: each dialog's callback holds the list and its own index. On close it
 * either shows issues[index + 1] with a new link for that index or, past the end, runs onFinish.
 */
package issue;

import java.util.List;

/** Run when the dialog for issues[index] closes: shows the next issue's dialog, or runs onFinish after the last. */
public final class NextIssueCallback implements Runnable {
    private final IssueReporter reporter;
    private final List<Issue> issues;
    private final int index;
    private final Runnable onFinish;

    /** issue is issues[index]; mode 0 is the only walk there is. */
    public NextIssueCallback(Issue issue, IssueReporter reporter, List<Issue> issues, int index, Runnable onFinish, int mode) {
        this.reporter = reporter;
        this.issues = issues;
        this.index = index;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        int next = index + 1;
        // With three issues, the link at index 2 finds next = 3, which is not below the size, so
        // it runs onFinish.
        if (next < issues.size()) {
            reporter.showIssueDialog(issues.get(next), new NextIssueCallback(issues.get(next), reporter, issues, next, onFinish, 0));
        } else {
            onFinish.run();
        }
    }
}
