/*
 * Holds the type of one main menu row.
 */
package com.calvovio.evertrack.model;

import com.calvovio.evertrack.config.MainScreenItemType;

/** One row of the main menu. */
public class MainScreenItem {
    public MainScreenItemType mainScreenItemType;
}
