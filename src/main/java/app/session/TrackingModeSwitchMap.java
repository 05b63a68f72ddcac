/*
 * Maps each TrackingModeStateType ordinal to a case number: accurate gives 1, battery saving 2,
 * and every other mode 0. A constant missing at run time is caught, and its slot stays 0.
 */
package app.session;

import com.calvovio.evertrack.config.TrackingModeStateType;

public abstract class TrackingModeSwitchMap {
    public static final int[] MODE_CASES = new int[TrackingModeStateType.values().length];

    static {
        try {
            MODE_CASES[TrackingModeStateType.MODE_ACCURATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            MODE_CASES[TrackingModeStateType.MODE_BATTERY_SAVING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
