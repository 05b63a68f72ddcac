/*
 * A static EnumMap shared by the whole process. get and put synchronize on the class, so threads
 * see each other's writes, and putting null stores null.
 */
package state;

import java.util.EnumMap;

/** Tracking state of this process, by key; null while a value was never set. */
public final class StateStore {
    private static final EnumMap<StateKey, Object> values = new EnumMap<>(StateKey.class);

    public static synchronized Object get(StateKey key) {
        return values.get(key);
    }

    public static synchronized void put(StateKey key, Object value) {
        values.put(key, value);
    }
}
