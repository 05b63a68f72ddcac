/*
 * LogoutListener implements it and logs out whatever the flag says.
 */
package callback;

/** Told whether a tracking change went through. */
public interface TrackingCallback {
    void onResult(boolean success);
}
