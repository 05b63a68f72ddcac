/*
 * Stores the row's sensor as the selected one whenever its switch changes, then tells the
 * temperature fragment to refresh the list.
 */
package app.ui;

import android.widget.CompoundButton;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.model.Sensor;

public final class SensorSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SensorViewHolder holder;
    public final SensorItem item;

    public SensorSwitchListener(SensorViewHolder holder, SensorItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        TemperatureFragment listener = holder.listener;
        Sensor sensor = item.sensor;
        String strippedAddress;
        // A known sensor gives its stripped address; otherwise the "uniqueID" from the JSON record
        // is used.
        if (sensor != null) {
            strippedAddress = sensor.getStrippedAddress();
        } else {
            strippedAddress = item.json.get("uniqueID").getAsString();
        }
        // Remember the selected sensor and refresh the list
        CorvusApplication.settings.setString("selected-sensor", strippedAddress != null ? strippedAddress.toLowerCase() : null);
        listener.refreshSensors();
    }
}
