/*
 * While the fragment is resumed, a self-posting task on the main looper runs at once and then
 * every 5 s. Each run restarts the sensor scan, asks TemperatureService for the server's list with
 * refreshSensors as the callback, and redraws right away from what is already known.
 * refreshSensors joins each registered sensor with its live counterpart in SensorRegistry and
 * marks the selected one. onPause removes the pending run, which ends the loop.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.SensorRegistry;
import com.calvovio.evertrack.helper.ApplicationUpdateHelper;
import com.calvovio.evertrack.model.Sensor;
import com.calvovio.evertrack.service.TemperatureService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The registered sensors, live where heard lately, with a switch for the sensor whose readings go
 * to the server. While shown, the list is redrawn every 5 s.
 */
public final class TemperatureFragment extends BaseFragment {

    public Context context;
    public final SensorListAdapter adapter = new SensorListAdapter();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Posted first, so the next run is timed from this run's start rather than its end.
            handler.postDelayed(this, 5000);
            try {
                // Again each time, as the add screen stops the scan when it closes.
                SensorRegistry.startScanning();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // The list is redrawn twice per tick: now from local data, and again when the request
            // answers.
            TemperatureService.requestSensors(false, TemperatureFragment.this::refreshSensors);
            refreshSensors();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle("Temperature");
        context = requireContext();
        View view = inflater.inflate(R.layout.fragment_temperature, container, false);
        RecyclerView list = view.findViewById(R.id.sensor_list);
        adapter.listener = this;
        adapter.items = new ArrayList();
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        view.findViewById(R.id.button_add_sensor).setOnClickListener(v -> activity.showFragment(new AddSensorFragment(), true));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTask.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
    }

    /** Rebuilds the rows from the registered sensors; a selected sensor starts the reporting. */
    public void refreshSensors() {
        ArrayList items = new ArrayList();
        String selected = CorvusApplication.settings.getString("selected-sensor", null);
        // Registered sensors map an id to their JSON details. The id is also the key into
        // SensorRegistry.sensors and the value compared with the selected sensor.
        for (Object o : ApplicationUpdateHelper.getRegisteredSensors().entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            Sensor sensor = (Sensor) SensorRegistry.sensors.get(entry.getKey());
            // A live sensor is passed only when found and visible; otherwise the row gets null
            // next to the stored JSON.
            items.add(new SensorItem(sensor != null && sensor.isVisible() ? sensor : null, (JsonObject) entry.getValue(), entry.getKey().equals(selected)));
        }
        if (items.isEmpty()) {
            // A placeholder row, so an empty registry still shows one row.
            items.add(new EmptySensorItem());
        }
        adapter.items = items;
        adapter.notifyDataSetChanged();
        // Starts the service once a sensor is selected and no instance exists; nothing here stops
        // it.
        if (selected != null && TemperatureService.instance == null) {
            TemperatureService.setEnabled(true);
        }
    }
}
