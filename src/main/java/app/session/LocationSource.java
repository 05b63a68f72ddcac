/*
 * Selects what LocationProvider.getLocation reads, and only LAST_SENT goes to StateStore.
 */
package app.session;

/** Which of the last known locations to read. */
public enum LocationSource {
    LAST_GPS,
    LAST_SENT
}
