package app.format;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
// formatDuration: the intervals the live-tracking screen shows.
public class DurationFormatter {
    public static String getPackageNo() {
        throw new UnsupportedOperationException("issue 11");
    }

    public static String formatDuration(int seconds) {
        return format.DurationFormatter.format(seconds);
    }
}
