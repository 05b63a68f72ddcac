/*
 * An immutable record of one heard advertisement: the sender's address, the signal strength, the
 * payload and the time, all set once in the constructor.
 */
package sensor;

/** One Bluetooth LE advertisement as the scanner heard it. */
public final class SensorReport {
    public final String address;
    public final int rssi;
    /** The advertisement's manufacturer-specific data of the sensor maker, or null. */
    public final byte[] data;
    public final long time;

    public SensorReport(String address, int rssi, byte[] data, long time) {
        this.address = address;
        this.rssi = rssi;
        this.data = data;
        this.time = time;
    }
}
