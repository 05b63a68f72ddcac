/*
 * isRestricted is a constant false, so every check of it takes the unrestricted path.
 */
package ui;

/** Build flags. */
public final class BuildFlags {

    /** A restricted build never starts the tracking service; this tree has no such build. */
    public static boolean isRestricted() {
        return false;
    }
}
