/*
 * String checks; isBlank treats text made only of spaces or tabs as blank.
 */
package app.util;

public final class TextUtil {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
