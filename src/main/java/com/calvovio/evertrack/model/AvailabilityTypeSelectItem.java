/*
 * Holds the availability type shown by one row of the availability screen.
 */
package com.calvovio.evertrack.model;

import com.calvovio.evertrack.config.AvailabilityType;

/** One row of the availability screen. */
public class AvailabilityTypeSelectItem {
    public AvailabilityType availabilityType;

    public AvailabilityTypeSelectItem(AvailabilityType availabilityType) {
        this.availabilityType = availabilityType;
    }
}
