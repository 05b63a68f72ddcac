/*
 * Lists the titles of the issues that issueMonitor reports when the view is built, in a plain
 * ListView, and opens IssueFragment for the tapped issue through MainScreenActivity.showFragment.
 * The titles are copied into their own list once, so the rows stay as they were until the view is
 * created again.
 */
package issues;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

import issue.Issue;
import issue.IssueFragment;

import java.util.ArrayList;
import java.util.List;

/** The list of the tracking issues that are unresolved now; a row opens the issue's page. */
public class IssueListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Issue> issues = CorvusApplication.issueMonitor.getIssues();
        List<String> titles = new ArrayList<>();
        for (Issue issue : issues) {
            titles.add(issue.getTitleText());
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        // The position indexes the issues list captured above, since titles was built from it in
        // the same order.
        list.setOnItemClickListener((parent, view, position, id) ->
                ((MainScreenActivity) requireActivity()).showFragment(IssueFragment.newInstance(issues.get(position), false), true));
        return list;
    }
}
