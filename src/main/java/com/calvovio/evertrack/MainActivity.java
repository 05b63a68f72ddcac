/*
 * Routes the launch to the right first screen and finishes itself, so it never stays on the back
 * stack.
 */
package com.calvovio.evertrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/**
 * The launcher: opens the main screen for the current user, or the login screen when there is
 * none. It keeps the intent that launched the app, e.g. from a notification.
 */
public class MainActivity extends Activity {

    public static Intent notificationIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a static field because this activity finishes at once; later screens can still
        // read how the app was opened.
        notificationIntent = getIntent();
        Class<?> next = UserSession.getCurrentUser() == null ? LoginActivity.class : MainScreenActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
