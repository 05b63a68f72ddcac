/*
 * Shows the sensors the registry currently sees that are visible and not already registered, one
 * row each with temperature, ID, distance, a name field and an add button. onResume starts
 * scanning and a refresh task that reposts itself every five seconds. onPause and onDestroy cancel
 * that task, and onDestroy also stops scanning unless sensor reporting is enabled. onCreateView
 * keeps the inflater and onViewCreated finds the list views and loads the keys to hide, so both
 * run before the first refresh. Each key gets its row once; after that, refreshes only show or
 * hide rows.
 */
package app.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.SensorRegistry;
import com.calvovio.evertrack.helper.ApplicationUpdateHelper;
import com.calvovio.evertrack.model.Sensor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.SensorData;
import app.listener.SensorAddClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lint treats the class as needing API level 18 or higher.
 */
@TargetApi(18)
public class AddSensorFragment extends BaseFragment {

    /**
     * Set in onCreateView; onViewCreated looks up views in rootView, and updateSensorList uses the
     * inflater to build rows later.
     */
    public View rootView;
    public LayoutInflater inflater;

    /**
     * The empty-state view and the list container swap visibility depending on whether any sensor
     * passes the filter.
     */
    public ViewGroup noDeviceView;
    public LinearLayout visibleListContainer;
    public LinearLayout visibleItemsList;

    /**
     * Lowercased keys of sensors that already have a row, so later refreshes do not add duplicate
     * rows. It is cleared when a new view (with an empty list) is created.
     */
    public final ArrayList addedSensorIds = new ArrayList();
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; the refresh cycle runs on it.
     */
    public final Handler handler;
    /**
     * Set in onResume and nulled in onPause and onDestroy, each time after its pending post has
     * been removed.
     */
    public AddSensorTask refreshTask;
    /**
     * Keys of sensors that are already registered, loaded in onViewCreated; these are left out of
     * the list even when they are visible.
     */
    public ConcurrentHashMap hiddenSensors = new ConcurrentHashMap();

    public AddSensorFragment() {
        handler = new Handler();
    }

    /**
     * Filters SensorRegistry.sensors to visible, non-hidden entries under lowercased keys, then
     * shows or hides existing rows by their tag, and finally appends rows for keys not yet added.
     * Any exception ends the refresh silently, and the next cycle tries again.
     */
    public final void updateSensorList() {
        ArrayList sensorIds = addedSensorIds;
        try {
            // getResources throws when the fragment is not attached, so the whole refresh is
            // skipped in that state.
            if (isRemoving() || isDetached() || !isAdded()) {
                return;
            }

            HashMap sensorMap = SensorRegistry.sensors;
            HashMap filteredMap = new HashMap();

            for (Object entryObject : sensorMap.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObject;

                // Lowercasing merges keys that differ only in case into one entry, and the
                // hidden-sensor check uses this lowercased form.
                String key = ((String) entry.getKey()).toLowerCase();

                Sensor sensor = (Sensor) entry.getValue();
                boolean visible = sensor.isVisible();

                if (visible && !hiddenSensors.containsKey(key)) {
                    filteredMap.put(key, sensor);
                }
            }

            int i = 0;
            // visibility starts at GONE and is reset after every row, so a match on one row never
            // carries over to the next; a row is shown only when its own tag is a key of the
            // filtered map.
            int visibility = View.GONE;

            int sensorCount = filteredMap.size();

            int childCount = visibleItemsList.getChildCount();

            View view;
            while (i < childCount) {
                view = visibleItemsList.getChildAt(i);

                try {
                    // If a tag is not a String, the cast throws and the catch leaves that row's
                    // visibility unchanged; a null tag fails containsKey, so the row is hidden.
                    String key = (String) view.getTag();

                    if (filteredMap.containsKey(key)) {
                        visibility = View.VISIBLE;
                    }

                    view.setVisibility(visibility);
                }
                catch (Exception ignore) {}

                visibility = View.GONE;
                i++;
            }

            // With no matching sensor, the empty-state view replaces the list container; the
            // existing rows stay in the layout, only hidden.
            if (sensorCount != 0) {
                noDeviceView.setVisibility(View.GONE);
                visibleListContainer.setVisibility(View.VISIBLE);

                for (Object entryObject : filteredMap.entrySet()){

                    Map.Entry entry = (Map.Entry) entryObject;
                    view = inflater.inflate(R.layout.fragment_temperature_addnew_list_item, null);

                    String key = ((String) entry.getKey()).toLowerCase();
                    Sensor sensor = (Sensor) entry.getValue();

                    if (sensorIds.contains(key)) {
                        continue;
                    }

                    SensorData data = sensor.getSensorData();

                    // A sensor without data yet gets its row on a later refresh.
                    if (data != null) {
                        // The key is recorded only once a row is really built; the row tag is the
                        // stripped address, not this key.
                        sensorIds.add(key);
                        view.setTag(sensor.getStrippedAddress());
                        TextView textTemperature = view.findViewById(R.id.textViewTemperature);

                        String text = data.getTemperatureText(false);
                        textTemperature.setText(text);

                        TextView textSensorId = view.findViewById(R.id.textViewSensorId);
                        TextView textSensorDistance = view.findViewById(R.id.textViewSensorDistance);

                        String id = sensor.getStrippedAddress();
                        String line = "Sensor ID: " + id;
                        textSensorId.setText(line);

                        int distance = sensor.getDistance();
                        // Distances over 200 are shown as a dash: 250 gives "-", and 15 gives
                        // "15m".
                        String value = distance > 200 ? "-" : distance + "m";

                        line = "Distance from sensor:  ".concat(value);
                        textSensorDistance.setText(line);

                        ImageView imageIcon = view.findViewById(R.id.imageViewIcon);
                        int color = getResources().getColor(R.color.driving_detector_log_titlebar_color);
                        imageIcon.setColorFilter(color);

                        color = getResources().getColor(R.color.driving_detector_log_titlebar_color);
                        textTemperature.setTextColor(color);

                        EditText editTextName = view.findViewById(R.id.editTextName);
                        Button button = view.findViewById(R.id.button_add);

                        // The button carries its sensor as a tag, and the listener gets the
                        // fragment and this row's name field.
                        button.setTag(sensor);
                        button.setOnClickListener(new SensorAddClickListener(this, editTextName, 3));
                        visibleItemsList.addView(view);
                    }
                }
            }
            else {
                noDeviceView.setVisibility(View.VISIBLE);
                visibleListContainer.setVisibility(View.GONE);
            }
        }
        catch (Exception ignore) {}
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle("Add new Sensor");

        // Only inflates the layout and keeps the inflater; view lookups wait for onViewCreated,
        // which reads rootView.
        rootView = inflater.inflate(R.layout.fragment_temperature_addnew, container, false);
        this.inflater = inflater;

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The pending post is removed while refreshTask still refers to it, and only then is the
        // field cleared.
        handler.removeCallbacks(refreshTask);
        refreshTask = null;
        try {
            // When sensor reporting is enabled, scanning keeps running after this screen is
            // destroyed; failures are sent to Crashlytics instead of crashing.
            if (!ApplicationUpdateHelper.isSensorReportEnabled()) {
                SensorRegistry.stopScanning();
            }
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Stops the five-second cycle; onResume starts a fresh one.
        handler.removeCallbacks(refreshTask);
        refreshTask = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            SensorRegistry.startScanning();

            // Any earlier post is removed first, so an old cycle does not keep running beside the
            // new one. run() is called directly, so the first refresh happens now and the next one
            // five seconds later.
            handler.removeCallbacks(refreshTask);
            refreshTask = new AddSensorTask(this, 0);
            refreshTask.run();
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        noDeviceView = rootView.findViewById(R.id.item_no_device);

        visibleItemsList = rootView.findViewById(R.id.list_visible_items);
        // A view made again after going back starts with no rows.
        addedSensorIds.clear();

        visibleListContainer = rootView.findViewById(R.id.container_visible_list);

        TextView descriptionText = rootView.findViewById(R.id.trackingInfoDescription);
        descriptionText.setTypeface(activity.regularFont);

        String text = getString(R.string.fragment_temperature_addnew_header);
        // The header string resource is rendered as HTML.
        descriptionText.setText(Html.fromHtml(text));
        descriptionText.setTextSize(11.0F);

        ImageView summaryImage = rootView.findViewById(R.id.imageViewReportInfo);
        int color = getResources().getColor(R.color.white);
        summaryImage.setColorFilter(color);

        Button buyButton = rootView.findViewById(R.id.button_buy_sensors);
        // Mode 0 opens the sensor shop page, and mode 1 opens the more-info article.
        buyButton.setOnClickListener(new OpenLinkClickListener(this, 0));

        Button linkButton = rootView.findViewById(R.id.button_more_info);
        linkButton.setOnClickListener(new OpenLinkClickListener(this, 1));

        // Loaded here, before onResume runs the first refresh, which reads this map to leave out
        // registered sensors.
        hiddenSensors = ApplicationUpdateHelper.getRegisteredSensors();
    }
}
