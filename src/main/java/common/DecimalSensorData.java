/*
 * Sensor values for data format 5, with the humidity held as a double; the other readings come
 * from SensorData.
 */
package common;

/** Values of a sensor that sends its relative humidity in 0.0025 % steps (data format 5). */
public final class DecimalSensorData extends SensorData {
    public final double percent;

    public DecimalSensorData(double temperature, double pressure, double voltage, double percent) {
        super(temperature, pressure, voltage);
        this.percent = percent;
    }
}
