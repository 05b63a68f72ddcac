/*
 * One issue's page, inflated from the login or alert layout the issue names and bound to a
 * PermissionState. The Issue travels in a field, with only its id in the arguments, so onCreate
 * can find it again after recreation. Accepting requests the issue's permissions or opens its
 * settings. On resume or after a permission result, the issue's check is re-run into state, and a
 * passing check in a requesting walk dismisses the dialog, whose onDismiss runs callback.
 */
package issue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;

import app.permission.binding.ConsentScreenBinding;
import model.PermissionState;

/**
 * The page of one tracking issue, on the screen its layout names: opened from the issue list
 * (alert variant: header with back arrow, the page's own button) or shown as a dialog in the walk
 * after login (login variant: footer with Allow and Skip). The page turns to "Done" once the
 * issue's check passes.
 */
public class IssueFragment extends DialogFragment {
    public Issue issue;
    /** Runs when the dialog closes. */
    public Runnable callback;
    public boolean isRequesting;
    private final PermissionState state = new PermissionState();

    public static IssueFragment newInstance(Issue issue, boolean login) {
        IssueFragment fragment = new IssueFragment();
        Bundle args = new Bundle();
        // Only the id survives recreation; onCreate refills the field from the reporter's list
        // when it comes back empty.
        args.putString("issue", issue.getId());
        args.putBoolean("login", login);
        fragment.setArguments(args);
        fragment.issue = issue;
        return fragment;
    }

    public PermissionState observableState() {
        return state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Issue known : CorvusApplication.issueReporter.getAllIssues()) {
            // The field is assigned only while issue is null, so an issue set by newInstance is
            // kept and the first id match wins.
            if (issue == null && known.getId().equals(requireArguments().getString("issue"))) {
                issue = known;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean login = requireArguments().getBoolean("login");
        Integer layout = login ? issue.getLoginFragmentLayout() : issue.getAlertFragmentLayout();
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, container, false);
        state.showHeader = !login;
        state.showNegativeButton = login;
        state.label = issue.getTitleText();
        state.checkFunction = new PermissionCheckFunction(1, this, IssueFragment.class, "onAction",
                "onAction(Ljava/lang/Boolean;)V", 0, 0);
        state.backAction = () -> getParentFragmentManager().popBackStack();
        state.negativeAction = this::dismiss;
        // A page's checkbox mutes its issue.
        state.enabled = CorvusApplication.issueReporter.isSuppressed(issue.getId());
        // The flag is stored under the issue's id, the key isSuppressed reads, so the reporter's
        // unresolved lists leave the issue out from then on.
        state.checkedListener = (button, checked) -> {
            CorvusApplication.issueReporter.sharedPreferences.edit().putBoolean(issue.getId(), checked).apply();
            state.enabled = checked;
        };
        // The id must match the data-binding variable the issue layouts declare, or the state
        // never reaches the views.
        binding.setVariable(6, state);
        View root = binding.getRoot();
        TextView text = root.findViewById(R.id.issue_text);
        if (text != null) {
            // A null help list adds nothing; steps ["a", "b"] give the description plus
            // "<br><br>a<br>b".
            String steps = issue.getHelpDescription() == null ? "" : "<br><br>" + TextUtils.join("<br>", issue.getHelpDescription());
            text.setText(Html.fromHtml(issue.getDescriptionText() + steps));
        }
        // Only bindings of that type have step icons. The loop stops at the shorter of the five
        // icons and the images, so three images fill icons 1 to 3.
        if (binding instanceof ConsentScreenBinding && issue.getHelpImages() != null) {
            ConsentScreenBinding guide = (ConsentScreenBinding) binding;
            ImageView[] icons = {guide.stepIcon1, guide.stepIcon2, guide.stepIcon3, guide.stepIcon4, guide.stepIcon5};
            for (int i = 0; i < icons.length && i < issue.getHelpImages().length; i++) {
                icons[i].setImageResource(issue.getHelpImages()[i]);
            }
        }
        return root;
    }

    /** Back from the settings the page opened. */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Requests the issue's permissions, or opens its settings when it has none. */
    public void handleAccepted() {
        // Permission ids win over the settings intent, so an issue with both, such as location,
        // goes through the system prompt.
        if (issue.getPermissionIds() != null) {
            requestPermissions(issue.getPermissionIds().toArray(new String[0]), 2);
        } else if (issue.getSettingsIntent() != null) {
            startActivity(issue.getSettingsIntent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        refresh();
    }

    /** Re-runs the issue's check; in the walk after login a resolved issue moves on to the next. */
    private void refresh() {
        // An issue without a check never counts as granted.
        state.granted = issue.getResolveCheck() != null && issue.getResolveCheck().invoke(requireContext());
        state.notifyChange();
        // Dismissing needs a passing check, isRequesting set, and the fragment shown as a dialog
        // rather than embedded.
        if (state.granted && isRequesting && getShowsDialog()) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.run();
        }
    }
}
