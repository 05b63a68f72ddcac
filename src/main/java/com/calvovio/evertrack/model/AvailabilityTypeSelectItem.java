package com.calvovio.evertrack.model;

import com.calvovio.evertrack.config.AvailabilityType;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class AvailabilityTypeSelectItem {
    public AvailabilityType availabilityType;
}
