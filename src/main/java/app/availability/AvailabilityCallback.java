package app.availability;

import app.ui.MainScreenFragment;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class AvailabilityCallback {
    public MainScreenFragment fragment;
}
