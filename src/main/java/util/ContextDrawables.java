package util;

/** Text helpers for the filterable lists. */
public final class ContextDrawables {

    /** True when the label contains the query, ignoring case. */
    public static boolean matchesQuery(String label, String query) {
        return label != null && label.toLowerCase().contains(query.toLowerCase());
    }
}
