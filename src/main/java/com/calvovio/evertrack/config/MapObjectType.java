/*
 * Holds the single map object kind, DEVICE.
 */
package com.calvovio.evertrack.config;

/** What the map shows: devices or groups. */
public enum MapObjectType {
    DEVICE
}
