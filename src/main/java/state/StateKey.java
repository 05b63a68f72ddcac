package state;

/** Keys of the tracking state kept in StateStore. */
public enum StateKey {
    /** The last location sent to the server. */
    LAST_SENT
}
