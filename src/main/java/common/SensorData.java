/*
 * The three readings every sensor format shares, fixed at construction and turned into display
 * text on demand.
 */
package common;

import java.util.Locale;

/** The values one advertisement of a sensor carried. */
public class SensorData {
    /** Degrees Celsius. */
    public final double temperature;
    /** Hectopascals. */
    public final double pressure;
    /** Battery volts. */
    public final double voltage;

    public SensorData(double temperature, double pressure, double voltage) {
        this.temperature = temperature;
        this.pressure = pressure;
        this.voltage = voltage;
    }

    public String getTemperatureText(boolean fahrenheit) {
        // Celsius is stored, and Fahrenheit is derived as C × 1.8 + 32, so 20.0 gives "68.0°F".
        // Locale.US keeps the decimal point.
        return String.format(Locale.US, fahrenheit ? "%.1f°F" : "%.1f°C", fahrenheit ? temperature * 1.8 + 32 : temperature);
    }
}
