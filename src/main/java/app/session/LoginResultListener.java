/*
 * Completes a successful login in a fixed order. It stores the token, makes the saved user or a
 * new one current, and lets AuthSession apply the response. It then puts the typed password on
 * whatever user is current at that point and subscribes the device to that user's push topic.
 */
package app.session;

import android.content.Context;

import app.callback.ResultCallback;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.ResponseCallback;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;
import com.calvovio.evertrack.model.response.AuthResponse;
import com.calvovio.evertrack.model.response.LoginResponse;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * A successful login: the session is stored, the answer is merged into the user this device
 * already knows under that e-mail (or a new one), and the caller gets the user.
 */
public class LoginResultListener implements ResponseCallback {

    public final Context context;
    public final ResultCallback callback;
    public final Boolean override;
    public final String username;
    public final String password;
    public final boolean externalResultSending;

    public LoginResultListener(Context context, ResultCallback callback, Boolean override, String username, String password, boolean externalResultSending) {
        this.context = context;
        this.callback = callback;
        this.override = override;
        this.username = username;
        this.password = password;
        this.externalResultSending = externalResultSending;
    }

    @Override
    public void onResponse(ApiResponseWrapper response) {
        // The cast holds for the login request, which ApiParams.login builds with LoginResponse as
        // its result type.
        LoginResponse result = (LoginResponse) response.getResult();
        CorvusApplication.prefs.globalSetAny("auth", new AuthResponse(result.token));
        // A user saved earlier under this e-mail wins over one built fresh from the response, so
        // what this device kept about it carries over.
        User known = CorvusApplication.prefs.globalGetAny("calvovio-user-" + result.email, null, User.class);
        UserSession.setCurrentUser(known != null ? known : new User(result));
        AuthSession.handleLoginResponse(response);
        // The user is read back because handleLoginResponse runs in between, and the password must
        // land on the user that is current after it.
        User user = UserSession.getCurrentUser();
        user.password = password;
        UserSession.setCurrentUser(user);
        // The topic joins both ids, e.g. aid 7 and uid 42 give user-7_42.
        FirebaseMessaging.getInstance().subscribeToTopic("user-" + user.aid + "_" + user.uid);
        if (callback != null) {
            callback.onResponse(user);
        }
    }
}
