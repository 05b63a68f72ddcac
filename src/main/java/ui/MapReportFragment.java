package ui;

import androidx.fragment.app.Fragment;

/** The report-an-event map screen. */
public class MapReportFragment extends Fragment {

    public void onInputTextChanged() {
    }
}
