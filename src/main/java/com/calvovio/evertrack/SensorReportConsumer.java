/*
 * Handles SensorReport values. Kind 0 ignores them; any other kind turns each report into a Sensor
 * and records it in both of SensorRegistry's maps under its stripped address.
 */
package com.calvovio.evertrack;

import com.calvovio.evertrack.model.Sensor;

import handler.ValueHandler;
import sensor.SensorReport;

public final class SensorReportConsumer implements ValueHandler {

    public final int kind;

    public SensorReportConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0:
                // nothing to do for this kind
                break;
            default:
                Sensor sensor = Sensor.processSensorReports((SensorReport) object);
                // A report that yields no Sensor is dropped without touching either map.
                if (sensor == null) return;
                String hexPart = sensor.getStrippedAddress();
                // Both maps are keyed by the same address string, so one sensor is always filed
                // under the same key in each.
                SensorRegistry.sensorsByAddress.put(hexPart, sensor);
                SensorRegistry.recentSensors.put(hexPart, sensor);
                break;
        }
    }
}
