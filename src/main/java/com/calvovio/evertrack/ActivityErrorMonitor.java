/*
 * One shared instance holds three flags that start false; nothing here resets them.
 */
package com.calvovio.evertrack;

/** The activity-recognition errors seen so far: transitions, trips and steps. */
public final class ActivityErrorMonitor {
    public static final ActivityErrorMonitor instance = new ActivityErrorMonitor();

    public boolean transitionError;
    public boolean tripError;
    public boolean stepError;
}
