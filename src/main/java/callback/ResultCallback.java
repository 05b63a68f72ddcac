/*
 * ApiParams.checkRegistration calls it on the given activity's UI thread.
 */
package callback;

/** Hears the server's answer to the pre-registration check: "OK", an error message, or "". */
public interface ResultCallback {
    void onLoginResult(String result);
}
