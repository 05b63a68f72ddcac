package common;

/** The state in a SensorRecord; nothing in the app reads it. */
public enum SensorStatus {
}
