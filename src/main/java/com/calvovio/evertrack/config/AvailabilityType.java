package com.calvovio.evertrack.config;

public enum AvailabilityType {
    AVAILABLE
}
