/*
 * Callback that receives the server's answer holding the user's settings.
 */
package com.calvovio.evertrack;

/** Receives the settings the server keeps for the user. */
public interface SettingsCallback {
    void onSettings(ApiResponseWrapper response);
}
