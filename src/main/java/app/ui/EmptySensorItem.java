package app.ui;

/** The only row of the sensor list when no sensor is registered. */
public final class EmptySensorItem extends SensorListItem {
}
