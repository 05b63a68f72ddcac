package app.format;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class DurationFormatter {
    public static String getPackageNo() {
        throw new UnsupportedOperationException("issue 11");
    }
}
