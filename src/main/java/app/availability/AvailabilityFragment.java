/*
 * Holds one process-wide state as a static int, shared by all readers.
 */
package app.availability;

// Declared with the members DispatchRunnable kinds 4/5 read; nothing in the code constructs those kinds (availability goes through kind 10).
public class AvailabilityFragment {
    public static int state;
}
