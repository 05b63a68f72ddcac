package app.data;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class PackageNumberEncoder {
    public static String encode(String packageNo) {
        throw new UnsupportedOperationException("issue 11");
    }
}
