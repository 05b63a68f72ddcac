/*
 * Declaration order gives DOZE_START ordinal 0 and DOZE_STOP ordinal 1.
 */
package app.data;

/** The record types DataSenderService stores: doze start and stop (DispatchRunnable kind 3). */
public enum EventType {
    DOZE_START, DOZE_STOP
}
