package app.status;

import com.calvovio.evertrack.BaseFragment;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class StatusFragment extends BaseFragment {
    public static int state;
}
