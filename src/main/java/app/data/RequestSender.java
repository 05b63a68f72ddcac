/*
 * Turns the callback-based ApiParams request into a blocking call: onComplete completes a
 * CompletableFuture and get() waits on it, so the calling thread stays blocked until the server
 * answers.
 */
package app.data;

import android.app.Activity;

import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.ApiResponseWrapper;

import java.util.concurrent.CompletableFuture;

/** Sends a data package to the server and waits for its reply; call it off the UI thread. */
public class RequestSender {
    public static final RequestSender INSTANCE = new RequestSender();

    /** The server's reply line, or null when the request failed. */
    public String send(Activity activity, int type, String data) throws Exception {
        CompletableFuture<ApiResponseWrapper> answer = new CompletableFuture<>();
        ApiParams.sendData(type, data).onComplete(answer::complete);
        // get has no timeout, so the thread waits for as long as the request takes; an
        // unsuccessful response yields null rather than an exception.
        ApiResponseWrapper response = answer.get();
        return response.isSuccess() ? (String) response.getResult() : null;
    }
}
