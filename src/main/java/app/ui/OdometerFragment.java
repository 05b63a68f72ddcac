/*
 * Shows the stored distance counters (last lap, today, this month and total) as titles, in
 * kilometres or miles according to the user's unit setting. onCreateView inflates the layout, sets
 * the fonts from the host, attaches the reset and change listeners, and keeps the four title
 * views. updateOdometerLabels then reads the counters from the application settings and writes the
 * texts. It needs those title fields, so it can only run after onCreateView.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.helper.UserSession;

import common.DateFormats;

public class OdometerFragment extends com.calvovio.evertrack.BaseFragment {

    public View rootView;
    public TextView dailyTitle;
    public TextView monthlyTitle;
    public TextView sumTitle;
    public TextView lastLapTitle;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records the screen view under the name "Odometer" through the host.
        host.trackScreen("Odometer");

        rootView = inflater.inflate(R.layout.fragment_odometer, container, false);

        // Header title
        TextView textView = rootView.findViewById(R.id.textViewHeaderTitle);
        // The header string holds HTML markup, so it is rendered rather than shown as raw text.
        textView.setText(Html.fromHtml(getString(R.string.odometer_header_title)));
        textView.setTypeface(host.mediumFont);
        textView = rootView.findViewById(R.id.textViewHeaderDescription);
        textView.setTypeface(host.mediumFont);

        // Odometer title
        textView = rootView.findViewById(R.id.textViewDistancesTitle);
        textView.setTypeface(host.mediumFont);

        // Last lap
        lastLapTitle = rootView.findViewById(R.id.textViewLastLapTitle);
        lastLapTitle.setTypeface(host.mediumFont);
        textView = rootView.findViewById(R.id.textViewLastLapDescription);
        textView.setTypeface(host.regularFont);

        // Last lap reset
        ImageView imageView = rootView.findViewById(R.id.imageViewLastLapReset);
        // OdometerClickListener with code 0 is tied to the last-lap reset icon; code 1 below goes
        // on the sum change icon.
        imageView.setOnClickListener(new OdometerClickListener(this, 0));

        // Daily distance
        dailyTitle = rootView.findViewById(R.id.textViewDailyTitle);
        dailyTitle.setTypeface(host.mediumFont);
        textView = rootView.findViewById(R.id.textViewDailyDescription);
        textView.setTypeface(host.regularFont);

        // Monthly distance
        monthlyTitle = rootView.findViewById(R.id.textViewMonthlyTitle);
        monthlyTitle.setTypeface(host.mediumFont);
        textView = rootView.findViewById(R.id.textViewMonthlyDescription);
        textView.setTypeface(host.regularFont);

        // Sum distance
        sumTitle = rootView.findViewById(R.id.textViewSumTitle);
        sumTitle.setTypeface(host.mediumFont);
        textView = rootView.findViewById(R.id.textViewSumDescription);
        textView.setTypeface(host.regularFont);

        // Sum change
        imageView = rootView.findViewById(R.id.imageViewSumChange);
        imageView.setOnClickListener(new OdometerClickListener(this, 1));

        // Customize odometer labels
        updateOdometerLabels();

        return rootView;
    }

    /**
     * All counters are stored in metres; each one is divided by 1000 to get kilometres and then,
     * for the imperial setting, multiplied by 0.62137.
     */
    public final void updateOdometerLabels() {
        // Last lap distance
        double lastLapDistance = CorvusApplication.settings.getDistanceCounter("KEY_DISTANCE_COUNTER_LAST_LAP");
        // Convert meters to kilometers
        if (lastLapDistance > 0) lastLapDistance /= 1000;

        // Daily distance
        String date = DateFormats.getCurrentDay();
        // The current day is part of the key, so each day reads its own counter and a new day
        // reads a different entry.
        double dailyDistance = CorvusApplication.settings.getDistanceCounter("KEY_DISTANCE_COUNTER_DAILY___" + date);
        // Convert meters to kilometers
        if (dailyDistance > 0) dailyDistance /= 1000;

        // Monthly distance
        date = DateFormats.getCurrentMonth();
        // Keyed by the current month in the same way, so each month has its own counter.
        double monthlyDistance = CorvusApplication.settings.getDistanceCounter("KEY_DISTANCE_COUNTER_MONTHLY___" + date);
        // Convert meters to kilometers
        if (monthlyDistance > 0) monthlyDistance /= 1000;

        // Sum distance
        double sumDistance = CorvusApplication.settings.getDistanceCounter("KEY_DISTANCE_COUNTER_SUM");
        // Convert meters to kilometers
        if (sumDistance > 0) sumDistance /= 1000;

        // Every conversion must finish before the unit is chosen, because the same four values are
        // formatted for both unit types.
        String unit;
        // User config
        if (UserSession.getUserConfiguration().unitType.equals(UnitDistanceType.IMPERIAL)) {
            // Convert kilometers to miles
            lastLapDistance *= 0.62137;
            dailyDistance *= 0.62137;
            monthlyDistance *= 0.62137;
            sumDistance *= 0.62137;

            unit = "mile";
        } else {
            unit = "km";
        }

        // Change titles info according to user configuration
        lastLapTitle.setText(getString(R.string.odometer_last_lap_title, lastLapDistance, unit));
        dailyTitle.setText(getString(R.string.odometer_daily_title, dailyDistance, unit));
        monthlyTitle.setText(getString(R.string.odometer_monthly_title, monthlyDistance, unit));
        sumTitle.setText(getString(R.string.odometer_sum_title, sumDistance, unit));
    }
}
