/*
 * Report events, each carrying a fixed string key.
 */
package com.calvovio.evertrack.config;

/** The events a user can report; each value is also its preference key. */
public enum ReportEventType {
    EVENT("lastReportEventTime-event"),
    SOS("lastReportEventTime-sos"),
    SUPPORT("lastReportEventTime-support");

    private final String value;

    ReportEventType(String value) {
        this.value = value;
    }

    /**
     * The key given at construction, unchanged for each constant.
     */
    public String getValue() {
        return value;
    }
}
