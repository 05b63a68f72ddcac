package app.availability;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class AvailabilityResultRunnable implements Runnable {
    public AvailabilityResultRunnable(Object owner, int kind, boolean success) {
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("issue 11");
    }
}
