package com.calvovio.evertrack.config;

/** The unit distances are shown in. */
public enum UnitDistanceType {
    IMPERIAL,
    METRIC
}
