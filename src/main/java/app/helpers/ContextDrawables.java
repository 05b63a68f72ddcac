package app.helpers;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class ContextDrawables {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String[] split(String reply, boolean keepEmpty) {
        throw new UnsupportedOperationException("issue 11");
    }
}
