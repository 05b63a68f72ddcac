/*
 * Launches the app once under Robolectric with native graphics, so a real bitmap can be drawn, and
 * records what the user would first see. follow moves only one step along the activity chain by
 * consuming the next started Intent and building its target; start calls it once after the
 * launcher and again after a login. The final screen's decor view is drawn to target/start.png and
 * its visible texts written to target/start.txt, and the server is stopped at the end.
 */
package com.calvovio.evertrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README): runs the server stand-in on loopback, launches the launcher
 * activity, follows it to the screen it opens, and saves a screenshot and the visible texts.
 * With -Dstart.email=... -Dstart.password=... it registers that user and logs in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // start also points the app's developer-mode-server setting at this server's URL.
        StubServer server = TestServer.start();
        Activity screen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        String email = System.getProperty("start.email");
        if (email != null) {
            String password = System.getProperty("start.password");
            // The display name sent to registration is the part of the email before "@".
            TestServer.register(server, email, email.split("@")[0], password);
            ((TextView) screen.findViewById(R.id.login_email)).setText(email);
            ((TextView) screen.findViewById(R.id.login_pswd)).setText(password);
            screen.findViewById(R.id.login_button).performClick();
            // A final copy lets the lambda below capture the login screen, since screen is
            // reassigned.
            Activity login = screen;
            // peek leaves the Intent in place for follow to consume.
            TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            screen = follow(login);
        }
        // Idling first lets work queued for the final screen run before it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality value
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/start.txt")) {
            // The first line names the activity shown, then each non-empty text follows on its own
            // line.
            out.println(screen.getClass().getSimpleName());
            texts(root, out);
        }
        server.stop();
    }

    /**
     * Returns the activity itself when it started nothing; otherwise builds the class named in the
     * Intent's component with that Intent, so its extras reach the new activity.
     */
    private static Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void texts(View view, PrintWriter out) {
        // Depth-first over the view tree: a view that is not VISIBLE hides its whole subtree, and
        // empty TextViews print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
