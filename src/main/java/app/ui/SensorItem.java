/*
 * A sensor list entry holding either a known Sensor or, when that is null, its JSON record, plus
 * whether it is the selected one.
 */
package app.ui;

import com.calvovio.evertrack.model.Sensor;
import com.google.gson.JsonObject;

public final class SensorItem extends SensorListItem {
    public final Sensor sensor;
    public final JsonObject json;
    /**
     * Used by SensorViewHolder to set the switch and choose the highlight colour.
     */
    public final boolean selected;

    public SensorItem(Sensor sensor, JsonObject json, boolean selected) {
        this.sensor = sensor;
        this.json = json;
        this.selected = selected;
    }
}
