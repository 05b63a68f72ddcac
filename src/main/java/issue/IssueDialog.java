package issue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvovio.evertrack.R;

/** One tracking issue: what is wrong, a button to the settings that fix it, and "next". */
public class IssueDialog extends DialogFragment {
    public Issue issue;
    public Runnable callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(issue.getTitleText())
                .setMessage(issue.getDescriptionText())
                .setNegativeButton(R.string.issue_next, null);
        if (issue.getSettingsIntent() != null) {
            builder.setPositiveButton(issue.getResolveText(), (dialog, which) -> startActivity(issue.getSettingsIntent()));
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        callback.run();
    }
}
