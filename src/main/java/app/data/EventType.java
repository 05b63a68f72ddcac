package app.data;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public enum EventType {
    DOZE_START, DOZE_STOP
}
