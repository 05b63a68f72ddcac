/*
 * A single static Bluetooth LE scan serves the whole app. Each advertisement heard is packed into
 * a SensorReport with the device address, the signal strength, the manufacturer data under
 * Sensor.MANUFACTURER_ID and the arrival time, then handed to a SensorReportConsumer.
 * startScanning and stopScanning are synchronized and guarded by the scanner field, so a second
 * start or stop in a row does nothing.
 */
package com.calvovio.evertrack;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.calvovio.evertrack.model.Sensor;

import java.util.HashMap;

import sensor.SensorReport;

/** Scans for Bluetooth LE sensors and keeps the latest state of each one heard. */
public final class SensorRegistry {
    /** Sensors by stripped address; one map under the three names the code reads and writes. */
    public static final HashMap sensors = new HashMap();
    public static final HashMap sensorsByAddress = sensors;
    public static final HashMap recentSensors = sensors;

    /**
     * One shared callback instance is needed because stopScan must be given the same callback that
     * startScan got.
     */
    private static final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // A result without a scan record yields a report with null data instead of failing.
            new SensorReportConsumer(1).accept(new SensorReport(result.getDevice().getAddress(), result.getRssi(),
                    record != null ? record.getManufacturerSpecificData(Sensor.MANUFACTURER_ID) : null, System.currentTimeMillis()));
        }
    };
    private static BluetoothLeScanner scanner;

    public static synchronized void startScanning() {
        if (scanner == null) {
            BluetoothManager manager = (BluetoothManager) CorvusApplication.appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothLeScanner leScanner = manager.getAdapter().getBluetoothLeScanner();
            // Null filters report every advertisement in range; low-latency mode scans without
            // pauses, at the highest power cost.
            leScanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
            // scanner is set only after startScan returns, so a start that throws leaves it null
            // and the next call tries again.
            scanner = leScanner;
        }
    }

    public static synchronized void stopScanning() {
        if (scanner != null) {
            scanner.stopScan(callback);
            // Clearing the field lets a later startScanning begin a new scan.
            scanner = null;
        }
    }
}
