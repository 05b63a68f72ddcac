package app.data;

import android.app.Activity;

// Declared with the members DispatchRunnable reads, so it compiles; the work is issue 11's (availability, doze records).
public class RequestSender {
    public static final RequestSender INSTANCE = new RequestSender();

    public String send(Activity activity, int type, String data) {
        throw new UnsupportedOperationException("issue 11");
    }
}
