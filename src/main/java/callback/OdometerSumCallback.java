/*
 * Turns text typed for the odometer total into a stored value: it parses the text, converts it to
 * meters, saves it and refreshes the labels.
 */
package callback;

import app.ui.OdometerClickListener;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.config.UnitDistanceType;
import com.calvovio.evertrack.helper.UserSession;

/** Stores a total typed in km or miles (the user's unit) as meters and redraws the odometer. */
public final class OdometerSumCallback {
    public final OdometerClickListener listener;

    public OdometerSumCallback(OdometerClickListener listener) {
        this.listener = listener;
    }

    /** Text that is not a number (or empty) leaves the total as it was. */
    public void onInput(String text) {
        double distance;
        try {
            // In metric units, 12.5 gives 12500 m.
            distance = Double.parseDouble(text.trim()) * 1000;
        } catch (NumberFormatException e) {
            return;
        }
        if (UserSession.getUserConfiguration().unitType.equals(UnitDistanceType.IMPERIAL)) {
            // Dividing thousandths of a mile by miles per kilometre gives meters, e.g. 10 gives
            // 10000 / 0.62137, about 16093 m.
            distance /= 0.62137;
        }
        CorvusApplication.settings.setDistanceCounter("KEY_DISTANCE_COUNTER_SUM", distance);
        listener.fragment.updateOdometerLabels();
    }
}
