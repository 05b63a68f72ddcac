/*
 * Tells whether background Bluetooth scanning is needed.
 */
package com.calvovio.evertrack.helper;

/** Bluetooth LE use of the app: the temperature sensors. */
public final class BluetoothHelper {

    /** Sensor reporting scans for the sensors in the background, which needs the scan permission. */
    public static boolean isScanRequired() {
        // The same value as the sensor reporting setting.
        return ApplicationUpdateHelper.isSensorReportEnabled();
    }
}
