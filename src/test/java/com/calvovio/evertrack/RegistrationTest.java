/*
 * Walks the sign-up flow from the login screen against a StubServer: choosing an account type,
 * filling the form, ticking the terms and signing up. The server's account records are then
 * checked. A personal sign-up with a typed email ends unconfirmed on the verify screen, which
 * leads back to a filled login form. A business sign-up with an email picked from the device's
 * accounts is confirmed and logs straight in. Emails the server already has, an empty field and
 * unticked terms are refused. screen() idles the main looper before every fragment lookup, so each
 * step sees the result of the step before.
 */
package com.calvovio.evertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.ui.LoginFragment;
import app.ui.RegistrationTermsFragment;
import app.ui.RegistrationVerifyFragment;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Sign-up from the login screen's "create new account", against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private StubServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        // The static current user is cleared, and no account is registered, so the server starts
        // out empty for each test.
        UserSession.currentUser = null;
        server = TestServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment screen() {
        // Idling commits pending fragment transactions, so the lookup returns the screen the last
        // tap moved to.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.loginFragmentSpace);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Login screen → account type → the form, filled and sent with Next. */
    private void fillForm(int typeButton, String name, String company, String email, String password) {
        activity.findViewById(R.id.create_new_account).performClick();
        screen();
        activity.findViewById(typeButton).performClick();
        screen();
        type(R.id.editTextRegName, name);
        // A null company leaves the company field untouched, while an empty string is typed in,
        // and the business test relies on that.
        if (company != null) {
            type(R.id.editTextRegCompany, company);
        }
        type(R.id.autoCompleteTextViewRegEmail, email);
        type(R.id.editTextRegPassword, password);
        activity.findViewById(R.id.button_next).performClick();
    }

    private void signUp() throws Exception {
        // The terms screen must be showing before the box is ticked and sign-up is tapped.
        TestServer.waitFor(() -> screen() instanceof RegistrationTermsFragment);
        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);
        activity.findViewById(R.id.button_sign_up).performClick();
    }

    private String latestMessage() {
        // Reads the message of the newest alert dialog, so at least one must have been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aPersonalSignUpWithATypedEmailEndsOnTheVerifyScreenThenTheFilledLoginForm() throws Exception {
        fillForm(R.id.buttonRegisterPersonal, "Bob", null, "bob@example.com", "pw1");
        signUp();
        TestServer.waitFor(() -> screen() instanceof RegistrationVerifyFragment);
        StubServer.Account bob = server.users.get("bob@example.com");
        // A typed email gives a personal account whose email is not yet confirmed.
        assertEquals("Personal", bob.accountType);
        assertFalse(bob.emailConfirmed);
        // The newest alert dialog has already closed once the verify screen is shown.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.findViewById(R.id.buttonGoToLoginPage).performClick();
        assertTrue(screen() instanceof LoginFragment);
        // Going back to login refills the form with the email and password just used to sign up.
        assertEquals("bob@example.com", ((EditText) activity.findViewById(R.id.login_email)).getText().toString());
        assertEquals("pw1", ((EditText) activity.findViewById(R.id.login_pswd)).getText().toString());
    }

    @Test
    public void aBusinessSignUpWithAPickedAccountStoresTheCompanyAndLogsIn() throws Exception {
        activity.findViewById(R.id.create_new_account).performClick();
        screen();
        activity.findViewById(R.id.buttonRegisterBusiness).performClick();
        screen();
        // A touch on the empty e-mail field offers the device's accounts.
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at 0,0 on the empty email field asks for an account picker, started for a
        // result.
        activity.findViewById(R.id.autoCompleteTextViewRegEmail).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker also sits in the queue of started activities, so it is taken out here;
        // otherwise the later check for a started activity would find the picker instead of the
        // main screen.
        shadowOf(activity).getNextStartedActivity();
        // Returns the picked account name, which fills the email field without it being typed.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "cid@example.com"));
        type(R.id.editTextRegName, "Cid");
        type(R.id.editTextRegCompany, "Cid Transport");
        type(R.id.editTextRegPassword, "pw2");
        activity.findViewById(R.id.button_next).performClick();
        signUp();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), main.getComponent().getClassName());
        // The first login after a sign-up opens the main screen with its drawer open.
        MainScreenActivity mainScreen = Robolectric.buildActivity(MainScreenActivity.class, main).setup().get();
        assertTrue(((DrawerLayout) mainScreen.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.START));
        StubServer.Account cid = server.users.get("cid@example.com");
        assertEquals("Cid Transport", cid.companyName);
        assertEquals("Business", cid.accountType);
        // Unlike the typed email in the personal test, the picked email is stored as confirmed,
        // and sign-up leads straight to a logged-in user.
        assertTrue(cid.emailConfirmed);
        assertEquals("cid@example.com", UserSession.getCurrentUser().email);
    }

    @Test
    public void anEmailTheServerHasShowsItsMessage() throws Exception {
        TestServer.register(server, "ann@example.com", "Ann", "secret1");
        fillForm(R.id.buttonRegisterPersonal, "Ann Two", null, "ann@example.com", "pw");
        // An email already on the server is refused at the form step, before the terms screen,
        // with the server's "already registered" message.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && latestMessage().contains("already registered"));
        // The first dialog shown is closed by the time the message appears, and Ann's existing
        // record keeps its name.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals("Ann", server.users.get("ann@example.com").name);
    }

    @Test
    public void anEmailTakenBeforeSignUpShowsTheServersMessageOnTheTermsScreen() throws Exception {
        fillForm(R.id.buttonRegisterPersonal, "Fay", null, "fay@example.com", "pw");
        TestServer.waitFor(() -> screen() instanceof RegistrationTermsFragment);
        // The email is taken only after the form step has passed, so the refusal comes from the
        // sign-up request itself.
        TestServer.register(server, "fay@example.com", "Fay One", "pw0");
        signUp();
        TestServer.waitFor(() -> latestMessage().contains("already registered"));
        assertTrue(screen() instanceof RegistrationTermsFragment);
        // The app stays on the terms screen with the sign-up button enabled again, and the server
        // keeps Fay One's record.
        assertTrue(activity.findViewById(R.id.button_sign_up).isEnabled());
        assertEquals("Fay One", server.users.get("fay@example.com").name);
    }

    @Test
    public void anEmptyFieldGetsTheFormsErrorWithoutAsking() {
        fillForm(R.id.buttonRegisterBusiness, "Dee", "", "dee@example.com", "pw");
        // An empty company gives the field an error, and since no alert dialog appears, the form
        // did not send anything to the server.
        assertNotNull(((EditText) activity.findViewById(R.id.editTextRegCompany)).getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void termsNotTickedAreRefused() throws Exception {
        fillForm(R.id.buttonRegisterPersonal, "Eve", null, "eve@example.com", "pw");
        TestServer.waitFor(() -> screen() instanceof RegistrationTermsFragment);
        activity.findViewById(R.id.button_sign_up).performClick();
        // Unticked terms produce a message about the Terms and Conditions, and the server gets no
        // account.
        assertTrue(latestMessage().contains("Terms and Conditions"));
        assertTrue(server.users.isEmpty());
    }
}
