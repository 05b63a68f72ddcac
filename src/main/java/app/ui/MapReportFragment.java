/*
 * Shows a live map and sends event reports. newInstance stores the report type in the arguments,
 * and onCreateView reads it back, wires the form and starts location updates, whose results arrive
 * in onLocation. Each location is kept for the send button and pushed into the page through its
 * setPosition script. Sending goes through ApiParams.sendEvent and reports back on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.accountmanager.FilterTextWatcher;
import com.calvovio.evertrack.config.ReportEventType;

/**
 * The map page (assets/map/map-report-event.html) following the live position, with a form that
 * reports an event at that position. Without a report type only the map shows.
 */
public class MapReportFragment extends BaseFragment implements LocationReceiver {

    public WebView webView;
    public ReportEventType report;
    public LocationListener locationListener;
    public EditText input;
    public Button sendButton;
    public Location location;

    public static MapReportFragment newInstance(ReportEventType report) {
        MapReportFragment fragment = new MapReportFragment();
        Bundle args = new Bundle();
        args.putSerializable("report", report);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments mean no report type, as with a plain constructor.
        report = getArguments() == null ? null : (ReportEventType) getArguments().getSerializable("report");
        View view = inflater.inflate(R.layout.fragment_map_report, container, false);
        webView = view.findViewById(R.id.map_report_web_view);
        // Required for the setPosition calls made in onLocation.
        webView.getSettings().setJavaScriptEnabled(true);
        input = view.findViewById(R.id.map_report_text);
        sendButton = view.findViewById(R.id.map_report_send);
        input.addTextChangedListener(new FilterTextWatcher(this, FilterTextWatcher.KIND_MAP_REPORT));
        // Sends the latest location kept in the field. It is null until the first one arrives, so
        // an early report goes without coordinates.
        sendButton.setOnClickListener(v -> sendReport(activity, report, input.getText().toString().trim(), location));
        // LocationUpdateTask kind 0 runs synchronously here, and kind 2 in onDestroyView runs
        // before the base class tears the view down.
        new LocationUpdateTask(this, 0).run();
        return view;
    }

    @Override
    public void onDestroyView() {
        new LocationUpdateTask(this, 2).run();
        super.onDestroyView();
    }

    /** Shows the report form when there is an event to report. */
    public void loadReport(ReportEventType report) {
        int visibility = report == null ? View.GONE : View.VISIBLE;
        input.setVisibility(visibility);
        sendButton.setVisibility(visibility);
        onInputTextChanged();
    }

    /** An empty report can't be sent. */
    public void onInputTextChanged() {
        // The text is trimmed, so a report of only spaces leaves the button disabled.
        sendButton.setEnabled(input.getText().toString().trim().length() > 0);
    }

    @Override
    public void onLocation(Location location) {
        this.location = location;
        // The call is built from the numbers, e.g. latitude 48.1, longitude 11.5 and accuracy 20.0
        // give setPosition(48.1,11.5,20.0).
        webView.evaluateJavascript("setPosition(" + location.getLatitude() + "," + location.getLongitude() + "," + location.getAccuracy() + ")", null);
    }

    /** Sends the event with the position, if there is one; a toast tells how it went. */
    public static void sendReport(Activity activity, ReportEventType type, String text, Location location) {
        ApiParams.sendEvent(type.name(), text, location).onComplete(response -> activity.runOnUiThread(() -> {
            if (response.isSuccess()) {
                // The time is stored only on success, per report type.
                CorvusApplication.settings.setLastReportEventTime(type, System.currentTimeMillis());
            }
            Toast.makeText(activity, response.isSuccess() ? R.string.map_report_sent : R.string.map_report_failed, Toast.LENGTH_SHORT).show();
        }));
    }
}
