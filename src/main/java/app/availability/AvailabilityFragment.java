package app.availability;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class AvailabilityFragment {
    public static int state;
}
