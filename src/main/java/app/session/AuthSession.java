/*
 * Static helpers run the account session: they end it on the server and on the device, prepare
 * login and settings requests, keep a stored relogin-required flag in step with its notification,
 * confirm account deletion, and merge each login response into the stored user. The shared static
 * progressDialog links two paths: logoutLocal shows it when asked, and logout dismisses it when
 * its own flag is set. handleLoginResponse changes settings, notifications and tracking state when
 * the server reports a different account type, user type or account state. On a forced logout it
 * falls back to logoutLocal.
 */
package app.session;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.account.DeleteAccountListener;
import app.availability.AvailabilityUpdater;
import app.broadcast.BroadcastManager;
import app.callback.ResultCallback;
import app.compat.LoginState;
import app.task.CompletionCallback;
import com.calvovio.evertrack.ApiParams;
import com.calvovio.evertrack.ApiRequest;
import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.HttpMethod;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.ResultHandler;
import com.calvovio.evertrack.ScheduleAlarmManager;
import com.calvovio.evertrack.SettingsCallback;
import com.calvovio.evertrack.TaskRegistry;
import com.calvovio.evertrack.TrackedTask;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.accountmanager.BaseAccountManagerFragment;
import com.calvovio.evertrack.config.AvailabilityType;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.drivingdetector.DrivingDetectorProcessService;
import com.calvovio.evertrack.helper.ApplicationUpdateHelper;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;
import com.calvovio.evertrack.model.response.LoginResponse;
import com.calvovio.evertrack.notification.NotificationAccountChanged;
import com.calvovio.evertrack.notification.NotificationLoginError;
import com.calvovio.evertrack.notification.NotificationReloginRequired;
import com.calvovio.evertrack.notification.NotificationTypeChangedToTracked;
import com.calvovio.evertrack.notification.NotificationUserInactive;
import com.calvovio.evertrack.receiver.HeartbeatService;
import com.calvovio.evertrack.receiver.LoginWatchdogReceiver;
import com.calvovio.evertrack.receiver.TrackingServiceCheck;
import com.calvovio.evertrack.service.ChargingService;
import com.calvovio.evertrack.service.DozeChangedService;
import com.calvovio.evertrack.service.FixedNotificationService;
import com.calvovio.evertrack.service.TemperatureService;
import com.calvovio.evertrack.service.TripManagerService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AuthSession {
    public static Boolean loginInProgress = Boolean.FALSE;
    /**
     * Starts as null and is assigned in this class only by logoutLocal when it shows a dialog;
     * logout dismisses it.
     */
    public static ProgressDialog progressDialog;

    /**
     * Clears the relogin flag first, which also removes its notification, then sends the logout
     * request with no response handler attached. The per-user topic name is built from aid and
     * uid, so it has to be unsubscribed before the current user is set to null.
     */
    public static void logout(final Context context, final boolean showLogoutDialog) {
        setReloginRequired(false);
        ApiRequest request = new ApiRequest(HttpMethod.METHOD_GET, "/api/v2/logout");
        ApiRequest.prepare(request);
        ApiParams.send(request);
        User user = UserSession.getCurrentUser();
        if (user != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("user-" + user.aid + "_" + user.uid);
        }
        UserSession.setCurrentUser(null);
        // Dismissing is only tried when the caller says a dialog was shown. Any exception from it,
        // including one from a null dialog, is swallowed so the rest of logout still runs.
        try {
            if (showLogoutDialog)
                progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        // The shared tracked-user topic is kept while sensor reporting is enabled and dropped only
        // when it is off.
        if (!ApplicationUpdateHelper.isSensorReportEnabled()) {
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("tracked-user");
            } catch (Exception ignored) {
            }
        }
        BaseAccountManagerFragment.forceRefresh = true;
        // stop service on logout
        context.stopService(new Intent(context, ChargingService.class));
        context.stopService(new Intent(context, DozeChangedService.class));
        context.stopService(new Intent(context, DrivingDetectorProcessService.class));
        context.stopService(new Intent(context, TripManagerService.class));
        BroadcastManager.getInstance(CorvusApplication.appContext).sendBroadcast(new Intent("com.calvovio.evertrack.BROADCAST_LOGGED_OUT"));
        FixedNotificationService.update();
    }

    /**
     * Builds the login request and wires two listeners to it. The error listener serves both as
     * the error handler and inside the success handler. The result listener also gets the override
     * flag and the credentials, and both listeners get the caller's callback and
     * externalResultSending.
     */
    public static void login(final Context context, final ResultCallback callback, Boolean override, String username, String password, boolean externalResultSending) {
        LoginErrorListener errorListener = new LoginErrorListener(externalResultSending, context, callback);
        LoginResultListener resultListener = new LoginResultListener(context, callback, override, username, password, externalResultSending);
        ApiRequest request = ApiParams.login(username, password);
        request.setSuccessHandler(new ResultHandler(6, resultListener, errorListener));
        request.setErrorHandler(errorListener);
    }

    /**
     * A current user must exist, since its aid and uid form the path: aid 5 and uid 12 give
     * /api/v2/devices/uniqueID/5:12. The raw response body is stored unparsed under
     * device-unique-id.
     */
    public static void sendUniqueIdRequest() {
        User user = UserSession.getCurrentUser();
        ApiParams.send(new ApiRequest(HttpMethod.METHOD_GET, "/api/v2/devices/uniqueID/" + user.aid + ":" + user.uid))
                .setSuccessHandler(response -> CorvusApplication.prefs.setString("device-unique-id", response.rawBody));
    }

    /**
     * Acts only when the stored flag really changes, with an absent flag counting as false. So two
     * calls with true register one relogin notification, and a call with false when the flag is
     * already false removes nothing.
     */
    public static void setReloginRequired(boolean required) {
        boolean previousValue = CorvusApplication.prefs.getBoolean("reloginRequired", Boolean.FALSE);
        if (previousValue != required) {
            CorvusApplication.prefs.setBoolean("reloginRequired", required);
            if (required) {
                TaskRegistry.register(new NotificationReloginRequired());
            } else {
                TaskRegistry.removeAll(NotificationReloginRequired.class);
            }
        }
    }

    /**
     * One listener object handles both buttons, so it has to tell them apart by the button it
     * receives. The positive button is recoloured after show(), because an AlertDialog creates its
     * buttons only once it is shown.
     */
    public static void confirmDeleteAccount(final Context context) {
        final DeleteAccountListener listener = new DeleteAccountListener(context, 1);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Attention!")
                .setMessage("If you delete your account you will loose all your data! We won't be able to restore your account anymore!"
                            + "\n\nAre you sure you would like to delete your account?")
                .setPositiveButton("Delete my account", listener)
                .setNegativeButton("Cancel", listener).show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.new_red));
    }

    /**
     * Stamps the logout time, re-checks the tracking service and schedules the heartbeat before
     * anything else. Unless the caller forces the relogin prompt, it marks the last login for
     * repeating and schedules the login watchdog. When forced, it clears the stored auth value
     * instead, as the very last step, after tracking has been asked to stop.
     */
    public static void logoutLocal(final Context context, boolean showDialog, boolean forceShowReloginRequired) {
        if (showDialog) {
            progressDialog = ProgressDialog.show(context, context.getString(R.string.please_wait), context.getString(R.string.logout), true, false);
        }

        LogoutListener afterTrackingStateUpdateCallback = new LogoutListener(context, 0, showDialog);

        CorvusApplication.prefs.globalSetLong("lastLogoutTime", System.currentTimeMillis());
        TrackingServiceCheck.verify(context);
        HeartbeatService.schedule(context);
        if (!forceShowReloginRequired) {
            CorvusApplication.prefs.globalSetBoolean("repeatLastLogin", true);
            LoginWatchdogReceiver.schedule(CorvusApplication.appContext);
        }
        // When no user is logged in, the callback finishes at once. Otherwise tracking
        // is stopped first and the callback runs after that update. With neither condition met,
        // the callback is never used.
        if (LoginState.isLoggedOut()) {
            afterTrackingStateUpdateCallback.finish(true);
        } else if (UserSession.getCurrentUser() != null) {
            ApplicationUpdateHelper.setTrackingMode(TrackingModeStateType.MODE_STOP);
            TrackingController.updateTracking(afterTrackingStateUpdateCallback);
        }
        if (forceShowReloginRequired) {
            CorvusApplication.prefs.globalSetAny("auth", null);
        }
    }

    /**
     * A null response, or one whose result is null, changes nothing. A forceLogout error code logs
     * out locally, unless the error text is exactly Rate limit reached!; in that case the method
     * returns with no logout and no notification.
     */
    public static void handleLoginResponse(final ApiResponseWrapper response) {
        if (response == null) {
            return;
        }

        try {
            JSONObject responseBody = response.getBodyAsJson();

            if (responseBody != null && responseBody.has("errorCode")) {
                if ("forceLogout".equals(responseBody.getString("errorCode"))) {
                    // A failure while reading the error text is only recorded; the local logout
                    // below still happens.
                    try {
                        if (responseBody.has("error")) {
                            String error = responseBody.getString("error");
                            if ("Rate limit reached!".equals(error)) {
                                return;
                            }
                            TaskRegistry.register(new NotificationLoginError(error));
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    FirebaseCrashlytics.getInstance().recordException(new Exception("onError(responseCode: " + response.statusCode + ", response: " + response.jsonBody + ")"));
                    // Passes no dialog and no forced relogin, so logoutLocal also sets
                    // repeatLastLogin and schedules the login watchdog.
                    logoutLocal(CorvusApplication.appContext, false, false);
                    return;
                }
            }

            if (response.getResult() == null) {
                return;
            }

            // region fixing user params
            User newUser = new User((LoginResponse) response.getResult());
            User cUser = UserSession.getCurrentUser();
            HashMap<String, String> changedValuesMap = new HashMap<>();
            // Let's cache the Upload-device-log feature
            boolean uploadDeviceLog = ((LoginResponse) response.getResult()).uploadDeviceLog;
            CorvusApplication.prefs.setBoolean("upload-device-log", uploadDeviceLog);
            // The reset below runs only when a stored type exists and differs; a first login with
            // a null stored type just copies it. The configuration is saved twice: once after the
            // availability change and once after the scheduling change.
            if (cUser.accountType != null && !cUser.accountType.equalsIgnoreCase(newUser.accountType)) {
                // AccountType was changed
                // Automatically switches the availability to “available”
                AvailabilityType newAvailability = AvailabilityType.AVAILABLE;
                UserSession.getUserConfiguration().availability = newAvailability;
                UserSession.saveUserConfiguration();
                new Thread(new AvailabilityUpdater(
                        CorvusApplication.appContext,
                        newAvailability,
                        new CompletionCallback(24))).start();
                // “Scheduled tracking” gets disabled
                UserSession.getUserConfiguration().scheduledTracking = false;
                UserSession.saveUserConfiguration();
                ScheduleAlarmManager.setEnabled(false);
                // “Sensor report” is set to off
                CorvusApplication.prefs.setBoolean("sensor-report-enabled", Boolean.FALSE);
                // “Temperature reading” is set to on
                TemperatureService.setEnabled(true);
                cUser.accountType = newUser.accountType;
                changedValuesMap.put("accountType", newUser.accountType);
            } else if (cUser.accountType == null) {
                cUser.accountType = newUser.accountType;
            }
            if (cUser.loginLevel == null || cUser.loginLevel.equalsIgnoreCase(newUser.loginLevel)) {
                if (cUser.loginLevel == null) {
                    cUser.loginLevel = newUser.loginLevel;
                }
            } else {
                cUser.loginLevel = newUser.loginLevel;
                changedValuesMap.put("loginLevel", newUser.loginLevel);
            }

            TrackedTask notification = null;
            // Stored types written exactly ADMIN, DISPATCHER or TRACKED (case-sensitive) are
            // overwritten silently, as a null one is. Only other stored values are compared and
            // counted as a change. Example: stored trackedUser with server dispatcher enters this
            // branch and records userType, while stored DISPATCHER with server trackedUser takes
            // the else branch and shows no notification.
            if (!"ADMIN".equals(cUser.userType) &&
                    !"DISPATCHER".equals(cUser.userType) &&
                    !"TRACKED".equals(cUser.userType) &&
                    cUser.userType != null &&
                    !cUser.userType.equalsIgnoreCase(newUser.userType)) {
                changedValuesMap.put("userType", newUser.userType);
                cUser.userType = newUser.userType;
                if ("dispatcher".equalsIgnoreCase(newUser.userType)) {
                    // Scheduling gets cancelled if the account is switched to a dispatcher
                    CorvusApplication.prefs.setAny("user-previous-configuration", UserSession.getUserConfiguration());

                    UserSession.getUserConfiguration().scheduledTracking = false;
                    UserSession.saveUserConfiguration();
                    ScheduleAlarmManager.setEnabled(false);
                    // Stop tracking for dispatcher
                    ApplicationUpdateHelper.setTrackingMode(TrackingModeStateType.MODE_STOP);
                    TrackingController.updateTracking(null);
                }
                // A switch to trackedUser picks a dedicated notification. It is registered below
                // only because the userType entry was just added to the map, and it then replaces
                // the generic account-changed notification.
                if ("trackedUser".equalsIgnoreCase(newUser.userType)) {
                    notification = new NotificationTypeChangedToTracked();
                }
            } else if (cUser.userType == null || "ADMIN".equals(cUser.userType) || "DISPATCHER".equals(cUser.userType) || "TRACKED".equals(cUser.userType)) {
                cUser.userType = newUser.userType;
            }
            // Account state changes never enter the map; they act only through the inactive
            // notification and the user-active broadcast. A change to any other state value is
            // stored with no further action.
            if (cUser.accountState == null || cUser.accountState.equalsIgnoreCase(newUser.accountState)) {
                if (cUser.accountState == null) {
                    cUser.accountState = newUser.accountState;
                }
            } else {
                cUser.accountState = newUser.accountState;
                if ("inactive".equalsIgnoreCase(newUser.accountState)) {
                    // User was deactivated
                    TaskRegistry.register(new NotificationUserInactive());
                } else if ("active".equalsIgnoreCase(newUser.accountState) || "trial".equalsIgnoreCase(newUser.accountState)) {
                    // User was activated after deactivation
                    TaskRegistry.removeAll(NotificationUserInactive.class);
                    BroadcastManager.getInstance(CorvusApplication.appContext).sendBroadcast(new Intent("com.calvovio.evertrack.BROADCAST_USER_ACTIVE"));
                }
            }

            // show type changes for logged in user
            if (changedValuesMap.size() > 0) {
                // Only one notification is registered per response. When the tracked-user
                // notification was chosen, it is used as is: it gets neither the map nor the
                // ongoing flag set here.
                if (notification == null) {
                    notification = new NotificationAccountChanged(111, CorvusApplication.appContext, changedValuesMap);
                    notification.ongoing = true;
                }
                TaskRegistry.register(notification);
                // In debug mode the reload-activity broadcast is also sent, except when the user's
                // uid is the string 0.
                if (CorvusApplication.debugMode && !"0".equalsIgnoreCase(cUser.uid)) {
                    BroadcastManager.getInstance(CorvusApplication.appContext).sendBroadcast(new Intent("com.calvovio.evertrack.BROADCAST_RELOAD_ACTIVITY"));
                }
            }
            // The name is always taken from the server, with no change tracking, before the merged
            // user is stored.
            cUser.name = newUser.name;

            UserSession.setCurrentUser(cUser);
            // endregion
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Errors are reported with the response's error text, and completion goes to a
     * SettingsResponseListener carrying the caller's callback.
     */
    public static void fetchSettings(final SettingsCallback settingsCallback) {
        ApiRequest request = ApiParams.getSettings();

        request.setErrorHandler(response -> FirebaseCrashlytics.getInstance().recordException(new Exception("settings: " + response.getError())));

        request.setCompletionHandler(new SettingsResponseListener(settingsCallback, 0));
    }
}
