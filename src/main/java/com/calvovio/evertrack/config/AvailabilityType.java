/*
 * Availability choices, listed in the screen's order.
 */
package com.calvovio.evertrack.config;

/** The availabilities a user can choose, in the order the availability screen lists them. */
public enum AvailabilityType {
    AVAILABLE, BUSY, UNAVAILABLE
}
