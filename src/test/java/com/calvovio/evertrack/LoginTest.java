package com.calvovio.evertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.CheckBox;

import app.session.AuthSession;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        UserSession.currentUser = null;
        server = TestServer.start();
        TestServer.register(server, "ann@example.com", "Ann", "secret1");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logIn(String email, String password, boolean remember) {
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_pswd)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkBoxRemember)).setChecked(remember);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void aUserTheServerKnowsLogsInAndTheMainScreenOpens() throws Exception {
        logIn("ann@example.com", "secret1", true);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("comesFromLoginScreen", false));
        assertEquals("Ann", UserSession.getCurrentUser().name);
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void afterLogOutTheRememberedUserLogsInAgainWithANewSession() throws Exception {
        logIn("ann@example.com", "secret1", true);
        TestServer.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        AuthSession.logoutLocal(activity, true, true);
        TestServer.waitFor(() -> server.sessions.isEmpty() && UserSession.getCurrentUser() == null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_button).performClick();
        TestServer.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("ann@example.com", UserSession.getCurrentUser().email);
        assertEquals(1, server.sessions.size());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        logIn("ann@example.com", "wrong", false);
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.login_incorrect_email_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(UserSession.getCurrentUser());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAsking() throws Exception {
        logIn("", "", false);
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.login_formfields_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void aRememberedPasswordIsFilledForTheSavedEmail() throws Exception {
        logIn("ann@example.com", "secret1", true);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("ann@example.com", ((EditText) again.findViewById(R.id.login_email)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.login_pswd)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxRemember)).isChecked());
    }

    @Test
    public void forgotPasswordOpensTheServersPage() {
        activity.findViewById(R.id.forgot_password).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "/forgotten-password/", browser.getDataString());
    }
}
