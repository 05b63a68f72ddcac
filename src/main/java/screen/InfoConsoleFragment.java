/*
 * Shows a switch tied to a stored preference and a text log that grows with each broadcast entry.
 * The view is built first and captures the log TextView. The receiver is registered on resume and
 * removed on pause, so entries are appended only while the screen is in the foreground, and
 * entries sent meanwhile never appear.
 */
package screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import broadcast.LocalBroadcasts;

import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;

/**
 * Info Console: the switch turns the driving detector's log on (private pref
 * drivingdetectorlogstate), and the lines it broadcasts as SHOW_LOG_ENTRY are listed while the
 * screen is open.
 */
public class InfoConsoleFragment extends BaseFragment {
    private TextView log;

    /**
     * Appends each entry followed by a newline. The text lives only as long as this view, so a
     * newly built view starts with an empty log.
     */
    private final BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.append(intent.getStringExtra("entry") + "\n");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_console, container, false);
        log = view.findViewById(R.id.info_console_log);
        SharedPreferences preferences = CorvusApplication.settings.getPrivateSharedPreference();
        CompoundButton logSwitch = view.findViewById(R.id.info_console_switch);
        // The stored state is set before the listener is attached, so restoring it doesn't write
        // it back.
        logSwitch.setChecked(preferences.getBoolean("drivingdetectorlogstate", false));
        // apply() saves in the background, and each toggle writes the new state.
        logSwitch.setOnCheckedChangeListener((button, checked) -> preferences.edit().putBoolean("drivingdetectorlogstate", checked).apply());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitleAndSubtitle(getString(R.string.info_console_title));
        LocalBroadcasts.getInstance(activity).register(logReceiver, new IntentFilter("com.calvovio.evertrack.drivingdetector.event.SHOW_LOG_ENTRY"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcasts.getInstance(activity).unregister(logReceiver);
    }
}
