/*
 * Two static reflected-method slots, each null until assigned, so callers must check for null
 * before invoking either.
 */
package app.recreation;

import java.lang.reflect.Method;

/** ActivityThread's performStopActivity, with and without its reason argument, where found. */
public final class RecreationMethods {
    public static Method performStopWithReason;
    public static Method performStop;
}
