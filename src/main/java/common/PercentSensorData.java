/*
 * Sensor values for data format 3, with the humidity held as a whole int and readable through the
 * field or getPercent.
 */
package common;

/** Values of a sensor that sends its relative humidity in half percents (data format 3). */
public final class PercentSensorData extends SensorData {
    public final int percent;

    public PercentSensorData(double temperature, double pressure, double voltage, int percent) {
        super(temperature, pressure, voltage);
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
