/*
 * Fills one sensor row in the temperature list. When the sensor has readings, the row shows its
 * name, values, a percentage, the reading time and the temperature in full opacity. Otherwise it
 * shows the JSON record's name with "No signal!" text, the last GPS time and any stored
 * temperature, dimmed to 40%. The switch and the row tap both lead to SensorSwitchListener, which
 * stores the selection and refreshes the list.
 */
package app.ui;

import android.content.Context;
import android.text.Html;

import androidx.viewbinding.ViewBinding;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.model.Sensor;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.DecimalSensorData;
import common.PercentSensorData;
import common.SensorData;
import databinding.FragmentTemperatureListItemBinding;

public final class SensorViewHolder extends BaseViewHolder {

    /**
     * Shared by every row and used for both time sources below.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd - HH:mm:ss");

    public SensorViewHolder(ViewBinding binding, Context context, TemperatureFragment listener) {
        super(binding, context, listener);
    }

    @Override
    public final void bindItem(SensorListItem item) {
        final SensorItem sensorItem = (SensorItem) item;
        Sensor sensor = sensorItem.sensor;
        boolean selected = sensorItem.selected;

        final SensorData sensorData = sensor != null ? sensor.getSensorData() : null;

        FragmentTemperatureListItemBinding binding = (FragmentTemperatureListItemBinding) this.binding;
        // The old listener is removed before setChecked, so that binding a reused row does not
        // fire the previous item's listener, save a selection and refresh the list.
        binding.switchSelect.setOnCheckedChangeListener(null);
        binding.switchSelect.setChecked(selected);
        binding.switchSelect.setOnCheckedChangeListener(new SensorSwitchListener(this, sensorItem));

        binding.itemLayout.setOnClickListener(null);
        // A tap on the row selects its sensor, as the switch does.
        binding.itemLayout.setOnClickListener(v -> binding.switchSelect.setChecked(true));

        DateFormat dateFormat = SensorViewHolder.dateFormat;

        Context context = this.context;
        if (sensorData != null) {
            String extraInfo = "";
            if (sensorData instanceof PercentSensorData) {
                // The fraction is cut, not rounded: for example, a percent of 87.9 shows as "87%".
                extraInfo = ((PercentSensorData) sensorData).getPercent() + "%";
            } else if (sensorData instanceof DecimalSensorData) {
                double percent = ((DecimalSensorData) sensorData).percent;
                extraInfo = (int) percent + "%";
            }
            binding.textViewDescription.setText(
                    Html.fromHtml(
                            context.getString(
                                    R.string.fragment_temperature_visible_item_description,
                                    sensor.getName(),
                                    sensor.getFormattedValues(),
                                    extraInfo,
                                    dateFormat.format(new Date(sensor.getTime())))));

            binding.textViewTemperature.setText(sensorData.getTemperatureText(false));

            // The selected row's icon and temperature share one highlight colour; other rows share
            // the second colour.
            if (selected) {
                int color = context.getResources().getColor(R.color.reporting_mode_automatic_switch_mode_charger_on);
                binding.imageViewIcon.setColorFilter(color);
                binding.textViewTemperature.setTextColor(color);
            } else {
                int color = context.getResources().getColor(R.color.driving_detector_log_titlebar_color);
                binding.imageViewIcon.setColorFilter(color);
                binding.textViewTemperature.setTextColor(color);
            }
            binding.itemLayout.setAlpha(1f);
        } else {
            JsonObject json = sensorItem.json;
            // This value is in seconds, so it is multiplied by 1000 below; for example, 1000 s
            // becomes 1,000,000 ms. Zero shows "-".
            long timestamp = json.get("lastGPSTimestamp").getAsLong();
            binding.textViewDescription.setText(
                    android.text.Html.fromHtml(
                            context.getString(R.string.fragment_temperature_visible_item_description,
                                    json.get("name").getAsString(),
                                    "<b><font color=#F44336>No signal!</b>",
                                    "<b><font color=#F44336>No signal!</b>",
                                    timestamp != 0 ? SensorViewHolder.dateFormat.format(new Date(timestamp * 1000)) : "-")));

            // A missing or JSON-null temperature shows "-".
            if (json.has("temperature") && !json.get("temperature").isJsonNull()) {
                String temperature = Sensor.formatTemperature(json.get("temperature").getAsInt(), false);

                binding.textViewTemperature.setText(temperature);
            } else {
                binding.textViewTemperature.setText("-");
            }

            // Rows without live readings are drawn at 40% opacity.
            binding.itemLayout.setAlpha(0.4f);
        }
    }
}
