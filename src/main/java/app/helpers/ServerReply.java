/*
 * Null-tolerant emptiness check and ';' splitting for server replies.
 */
package app.helpers;

/** Text helpers for the server's ';'-separated replies. */
public class ServerReply {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The reply's fields; keepEmpty keeps trailing empty fields. */
    public static String[] split(String reply, boolean keepEmpty) {
        // With limit -1, "a;b;;" gives a, b and two empty fields; with 0 the trailing empties are
        // dropped, giving a and b. A null reply throws.
        return reply.split(";", keepEmpty ? -1 : 0);
    }
}
