/*
 * hasDistanceCounterPermission is a constant false, so the map-only mode is never entered.
 */
package util;

/** The map-only (distance counter) mode of the main menu. */
public final class MapOnlyMode {

    /** No account or build of the app is in the map-only mode yet. */
    public static boolean hasDistanceCounterPermission() {
        return false;
    }
}
