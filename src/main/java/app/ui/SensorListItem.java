package app.ui;

/** A row of the sensor list. */
public abstract class SensorListItem {
}
