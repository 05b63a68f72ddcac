/*
 * Turns one advertisement report into a Sensor holding its decoded values, or into null when the
 * data isn't a known format. The other members work on that snapshot: isVisible checks its age,
 * getDistance estimates range from the signal strength, getStrippedAddress gives the id used for
 * lookups, and getName looks that id up among the registered sensors.
 */
package com.calvovio.evertrack.model;

import com.calvovio.evertrack.helper.ApplicationUpdateHelper;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Locale;

import common.DecimalSensorData;
import common.PercentSensorData;
import common.SensorData;
import sensor.SensorReport;

/** A temperature sensor heard over Bluetooth LE, with the values of its latest advertisement. */
public final class Sensor {
    /** Manufacturer id under which the sensors put their values in the advertisement. */
    public static final int MANUFACTURER_ID = 0x0499;

    public final String address;
    public final int rssi;
    public final long time;
    public final SensorData data;

    public Sensor(String address, int rssi, long time, SensorData data) {
        this.address = address;
        this.rssi = rssi;
        this.time = time;
        this.data = data;
    }

    /**
     * Reads the sensor's values from its manufacturer data: format 3 (humidity in half percents,
     * temperature as signed whole and hundredths, pressure, acceleration, battery millivolts) or
     * format 5 (temperature in 0.005 °C, humidity in 0.0025 %, pressure, acceleration, power info).
     * Anything else is no sensor: null.
     */
    public static Sensor processSensorReports(SensorReport report) {
        byte[] bytes = report.data;
        // Both formats read at least up to byte 13, so shorter data is rejected before any read.
        if (bytes == null || bytes.length < 14) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // ByteBuffer reads big-endian; pressure is unsigned at offset 4 in format 3 and at 5
        // otherwise, plus 50000, in hundredths, e.g. raw 51325 gives (51325 + 50000) / 100 =
        // 1013.25.
        double pressure = ((buffer.getShort(bytes[0] == 3 ? 4 : 5) & 0xFFFF) + 50000) / 100.0;
        SensorData data;
        if (bytes[0] == 3) {
            // Byte 2's top bit is the sign and its low 7 bits the whole degrees, with byte 3 as
            // hundredths; 0x81 and 25 give -(1 + 0.25) = -1.25.
            double temperature = (bytes[2] & 0x7F) + (bytes[3] & 0xFF) / 100.0;
            // Humidity uses integer division, so 91 half-percents give 45; the voltage short at 12
            // is millivolts, so 3000 gives 3.0.
            data = new PercentSensorData((bytes[2] & 0x80) != 0 ? -temperature : temperature, pressure, (buffer.getShort(12) & 0xFFFF) / 1000.0, (bytes[1] & 0xFF) / 2);
        } else if (bytes[0] == 5 && bytes.length >= 24) {
            // Signed temperature 4000 × 0.005 = 20.0; the voltage short's top 11 bits, e.g. 1400,
            // give 1.4 + 1.6 = 3.0; humidity 20000 × 0.0025 = 50.0.
            data = new DecimalSensorData(buffer.getShort(1) * 0.005, pressure, ((buffer.getShort(13) & 0xFFFF) >>> 5) / 1000.0 + 1.6, (buffer.getShort(3) & 0xFFFF) * 0.0025);
        } else {
            return null;
        }
        return new Sensor(report.address, report.rssi, report.time, data);
    }

    public static String formatTemperature(int celsius, boolean fahrenheit) {
        // Fahrenheit is rounded, e.g. 21 gives 21 × 1.8 + 32 = 69.8, shown as 70°F; Celsius is
        // shown as given.
        return fahrenheit ? Math.round(celsius * 1.8 + 32) + "°F" : celsius + "°C";
    }

    /** Heard within the last minute. */
    public boolean isVisible() {
        // Compares with the report's arrival time, e.g. one taken 61 s ago is no longer visible.
        return System.currentTimeMillis() - time < 60000;
    }

    public SensorData getSensorData() {
        return data;
    }

    /** The address without separators, lowercased: the sensor's id here and at the server. */
    public String getStrippedAddress() {
        return address.replace(":", "").toLowerCase(Locale.US);
    }

    /** Metres, estimated from the signal strength against -59 dBm at one metre. */
    public int getDistance() {
        // Each 20 dB below -59 multiplies the distance by ten: -59 gives 1, -79 gives 10, and -39
        // gives 0.1, which rounds to 0.
        return (int) Math.round(Math.pow(10, (-59 - rssi) / 20.0));
    }

    /** The name the sensor was registered under, else its id. */
    public String getName() {
        // The registered entry is expected to be a JsonObject with a "name" member.
        JsonObject json = (JsonObject) ApplicationUpdateHelper.getRegisteredSensors().get(getStrippedAddress());
        return json != null ? json.get("name").getAsString() : getStrippedAddress();
    }

    public String getFormattedValues() {
        // Locale.US keeps the decimal point, e.g. "1013.3 hPa, 3.00 V".
        return String.format(Locale.US, "%.1f hPa, %.2f V", data.pressure, data.voltage);
    }

    public long getTime() {
        return time;
    }
}
