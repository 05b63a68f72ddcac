package com.calvovio.evertrack.config;

/** The unit distances are shown in: km (metric) or miles (imperial). */
public enum UnitDistanceType {
    METRIC, IMPERIAL
}
