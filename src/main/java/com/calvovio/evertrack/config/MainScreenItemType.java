/*
 * Main menu row types, ordered as in R.array.main_screen_items.
 */
package com.calvovio.evertrack.config;

/** The rows the main menu can show, in the order of R.array.main_screen_items. */
public enum MainScreenItemType {
    START_STOP_REPORTING, MAP, SOS, REPORT_AN_EVENT, ODOMETER, AVAILABILITY, TEMPERATURE, SUPPORT
}
