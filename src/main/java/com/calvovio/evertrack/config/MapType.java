/*
 * The map styles a user can pick in settings.
 */
package com.calvovio.evertrack.config;

/** The map the user picked in the settings. */
public enum MapType {
    OPENSTREET,
    MAPBOX_STREETS,
    MAPBOX_STREETS_SATELLITE
}
