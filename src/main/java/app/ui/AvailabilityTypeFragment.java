/*
 * Single-choice list of availability types. The rows come from a string array and the values from
 * AvailabilityType's constants, matched by position, so the array must list the types in the
 * enum's order. A tap shows a progress dialog on the activity and sends the chosen item from a
 * separate thread.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.AvailabilityType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.AvailabilityTypeSelectItem;

import java.util.ArrayList;

import app.task.DispatchRunnable;

/**
 * Lists the availability types with the user's current one checked; choosing one sends it to the
 * server (DispatchRunnable kind 10), whose answer AvailabilityResultRunnable shows.
 */
public class AvailabilityTypeFragment extends BaseFragment {

    public final ArrayList<AvailabilityTypeSelectItem> items = new ArrayList<>();
    public ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_availability_type, container, false);
        list = view.findViewById(R.id.availability_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.availability_types)));
        // Index i here is both row i and the constant whose ordinal is i.
        for (AvailabilityType type : AvailabilityType.values()) {
            items.add(new AvailabilityTypeSelectItem(type));
        }
        showCurrent();
        list.setOnItemClickListener((parent, row, position, id) -> {
            activity.progressDialog = ProgressDialog.show(activity, null, getString(R.string.availability_sending));
            // The request runs off the UI thread.
            new Thread(new DispatchRunnable(10, this, items.get(position))).start();
        });
        return view;
    }

    /** Checks the row of the availability the user has now. */
    public void showCurrent() {
        // The row index is the ordinal, e.g. the third constant (ordinal 2) checks the third row.
        list.setItemChecked(UserSession.getUserConfiguration().availability.ordinal(), true);
    }

    /** The data of an availability request: the package number and the chosen type. */
    public static String buildRequest(Activity activity, String packageNo, AvailabilityType type) {
        // The activity is not read; package 17 gives "17;" followed by the constant's name.
        return packageNo + ";" + type.name();
    }
}
