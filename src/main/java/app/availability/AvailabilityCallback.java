/*
 * Carries a single MainScreenFragment reference in a public field and has no behaviour of its own.
 */
package app.availability;

import app.ui.MainScreenFragment;

// Declared with the members DispatchRunnable kinds 4/5 read; nothing in the code constructs those kinds (availability goes through kind 10).
public class AvailabilityCallback {
    public MainScreenFragment fragment;
}
