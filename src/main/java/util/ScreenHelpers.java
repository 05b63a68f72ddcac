/*
 * matchesQuery compares lowercase copies of its two strings. The other three methods pass on build
 * flags as they stand, and all of them are false here.
 */
package util;

/** Text helpers for the filterable lists, and the edition flags of the settings screens. */
public final class ScreenHelpers {

    /** True when the label contains the query, ignoring case. */
    public static boolean matchesQuery(String label, String query) {
        // A null label never matches, and case is folded in the device's default locale.
        return label != null && label.toLowerCase().contains(query.toLowerCase());
    }

    /** A restricted build doesn't track, so it has no tracking settings. */
    public static boolean hidesTrackingSettings() {
        return ui.BuildFlags.isRestricted();
    }

    /** No build of the app leaves out the map; the map settings are always shown. */
    public static boolean hidesMapSettings() {
        return false;
    }

    /** The map-only mode of the main menu, which also trims its module settings. */
    public static boolean isSupervisorMode() {
        return MapOnlyMode.hasDistanceCounterPermission();
    }
}
