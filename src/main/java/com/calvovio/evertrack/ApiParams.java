/*
 * Every request goes through send. It prepares api requests that still lack a session, records the
 * request in requestQueue, fixes the target URL, and hands the HTTP exchange to a single
 * background thread. Requests therefore run one at a time, in the order they were posted. The
 * helpers below build POST form bodies from name and value pairs, or GET requests. Most send at
 * once, while the manage ones return an unsent request for the caller to pass to send or execute.
 */
package com.calvovio.evertrack;

import android.os.Handler;
import android.os.Looper;

import com.calvovio.evertrack.accountmanager.BaseAccountManagerFragment;
import com.calvovio.evertrack.model.response.LoginResponse;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.EntityBuilder;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the server's requests and sends them, one after another, on a background thread.
 */
public final class ApiParams {

    /** Requests queued and not yet answered. */
    public static final List<ApiRequest> requestQueue = Collections.synchronizedList(new LinkedList<>());

    /**
     * Used here only to defer each start onto the main thread's queue.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so requests never overlap and finish in posting order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * One shared client with cookie handling off, so the session travels only in the header set
     * below.
     */
    private static final HttpClient client = HttpClientBuilder.create().disableCookieManagement().build();

    public static ApiRequest send(final ApiRequest request) {
        // Only api requests without a session are prepared; one that already has a session is sent
        // as it is.
        if (request.api && request.session == null) {
            ApiRequest.prepare(request);
        }
        // Added before the request is posted, so a caller sees it queued as soon as send returns.
        requestQueue.add(request);
        // The request goes to the server chosen when it is sent, even if the choice changes before it runs.
        final String url = CorvusApplication.getBaseUrl() + request.path;
        // Started from the main thread's queue, so a caller there has set its handlers first.
        mainHandler.post(() -> executor.execute(() -> {
            ApiResponseWrapper response;
            try {
                HttpRequestBase http;
                // Anything other than METHOD_POST goes as a GET, without a body.
                if (request.method == HttpMethod.METHOD_POST) {
                    HttpPost post = new HttpPost(url);
                    post.setEntity(request.entity);
                    http = post;
                } else {
                    http = new HttpGet(url);
                }
                if (request.session != null) {
                    http.setHeader("Cookie", "session=" + request.session);
                }
                HttpResponse httpResponse = client.execute(http);
                // The wrapper is given the type to parse the body into; requests from post with a
                // null type pass null.
                response = new ApiResponseWrapper(httpResponse, request.resultType);
            } catch (Exception e) {
                // Any failure, in the exchange or in building the wrapper, yields a wrapper made
                // with no arguments, which is delivered like an answer.
                response = new ApiResponseWrapper();
            } finally {
                // Removed in finally, so a request leaves the queue before its result is
                // delivered, whether or not it failed.
                requestQueue.remove(request);
            }
            // deliver is called on the worker thread; callers shown here that touch views post to
            // the UI thread themselves.
            request.deliver(response);
        }));
        return request;
    }

    public static ApiRequest execute(ApiRequest request) {
        return send(request);
    }

    /**
     * The fields alternate name and value, e.g. (type, 3, data, x) gives type=3 and data=x. An odd
     * trailing name has no value and is dropped, since the pair count is length / 2.
     */
    static ApiRequest post(String path, java.lang.reflect.Type resultType, String... fields) {
        // The api flag is set, so send prepares the request when it has no session.
        ApiRequest request = new ApiRequest(HttpMethod.METHOD_POST, path, resultType, true);
        NameValuePair[] pairs = new NameValuePair[fields.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new BasicNameValuePair(fields[2 * i], fields[2 * i + 1]);
        }
        request.setEntity(EntityBuilder.create().setParameters(pairs));
        return request;
    }

    public static ApiRequest login(String username, String password) {
        // The response is parsed as a LoginResponse, which LoginResultListener reads.
        return send(post("/api/v2/login", LoginResponse.class, "email", username, "password", password));
    }

    /**
     * Asks the server whether these details can sign up; the callback hears "OK", the server's
     * message, or "" when no answer came, on the UI thread of the given activity.
     */
    public static ApiRequest checkRegistration(android.app.Activity activity, String email, String name, String password, String company,
                                               callback.ResultCallback callback) {
        // companyName is added only when a company is given.
        ApiRequest request = company == null ? post("/api/v2/registration/check", null, "email", email, "name", name, "password", password)
                : post("/api/v2/registration/check", null, "email", email, "name", name, "password", password, "companyName", company);
        return send(request).onComplete(response -> activity.runOnUiThread(() -> callback.onLoginResult(
                response.isSuccess() ? "OK" : response.getError() != null ? response.getError() : "")));
    }

    public static ApiRequest sendGuardState(String state) {
        return send(post("/api/v2/guard-state", null, "state", state));
    }

    public static ApiRequest sendAvailability(String availability) {
        return send(post("/api/v2/availability", null, "availability", availability));
    }

    /** A data package of the given type (3: availability); the reply is one ';'-separated line. */
    public static ApiRequest sendData(int type, String data) {
        // The type goes as decimal text, e.g. 3 becomes type=3, and the reply is read as a String.
        return send(post("/api/v2/data", String.class, "type", String.valueOf(type), "data", data));
    }

    /** Reports an event (menu.MainScreenAdapter, MapReportFragment) at the location, if known. */
    public static ApiRequest sendEvent(String type, String text, android.location.Location location) {
        // Without a location only type and text are sent; coordinates go as decimal text, and
        // accuracy is never included.
        return send(location == null ? post("/api/v2/events", null, "type", type, "text", text)
                : post("/api/v2/events", null, "type", type, "text", text,
                        "latitude", String.valueOf(location.getLatitude()), "longitude", String.valueOf(location.getLongitude())));
    }

    /** One of DataSenderService's records, as name and value pairs. */
    public static ApiRequest sendRecord(String... fields) {
        // Pairs are formed as in post, so the caller's fields must alternate name and value.
        return send(post("/api/v2/records", null, fields));
    }

    public static ApiRequest deleteAccount() {
        return send(post("/api/v2/account/delete", null));
    }

    /** A location the tracking service delivers, with the time it was reported and the mode. */
    public static ApiRequest sendLocation(android.location.Location location, long reported, String mode) {
        // The provider goes through String.valueOf, so a null provider is sent as the text null.
        return send(post("/api/v2/locations", null, "lat", String.valueOf(location.getLatitude()),
                "lng", String.valueOf(location.getLongitude()), "accuracy", String.valueOf(location.getAccuracy()),
                "speed", String.valueOf(location.getSpeed()), "provider", String.valueOf(location.getProvider()),
                "time", String.valueOf(location.getTime()), "reported", String.valueOf(reported), "mode", mode));
    }

    /** The tracking state: "start", "pause" or "stop". */
    public static ApiRequest sendTrackingState(String state) {
        return send(post("/api/v2/tracking-state", null, "state", state));
    }

    public static ApiRequest getSettings() {
        return send(new ApiRequest(HttpMethod.METHOD_GET, "/api/v2/settings"));
    }

    public static ApiRequest getSensors() {
        // The reply is parsed as a Gson JsonArray.
        return send(new ApiRequest(HttpMethod.METHOD_GET, "/api/v2/sensors", com.google.gson.JsonArray.class, true));
    }

    public static ApiRequest registerSensor(String uniqueID, String name) {
        return send(post("/api/v2/sensors/register", null, "uniqueID", uniqueID, "name", name));
    }

    public static ApiRequest sendSensorReport(String uniqueID, double temperature, long timestamp) {
        return send(post("/api/v2/sensors/report", null, "uniqueID", uniqueID, "temperature", String.valueOf(temperature),
                "timestamp", String.valueOf(timestamp)));
    }

    public static ApiRequest manageDevices() {
        // Built but not sent, and trackers use the same list type.
        return new ApiRequest(HttpMethod.METHOD_GET, "/api/v2/manage/devices", new DeviceListTypeToken().getType(), true);
    }

    public static ApiRequest manageTrackers() {
        return new ApiRequest(HttpMethod.METHOD_GET, "/api/v2/manage/trackers", new DeviceListTypeToken().getType(), true);
    }

    public static ApiRequest manageUsers() {
        // The anonymous TypeToken keeps the element type, so the reply parses to a list of
        // UserListItem.
        return new ApiRequest(HttpMethod.METHOD_GET, "/api/v2/manage/users",
                new TypeToken<List<BaseAccountManagerFragment.UserListItem>>() { }.getType(), true);
    }

    public static ApiRequest manageUserGroups() {
        return new ApiRequest(HttpMethod.METHOD_GET, "/api/v2/manage/groups", new GroupListTypeToken().getType(), true);
    }

    /** Deletes an item of a managed list ("users", "trackers" or "groups") by its id. */
    public static ApiRequest manageDelete(String list, int id) {
        // Not sent; the list and id form the path and the field, e.g. users and 5 post id=5 to
        // /api/v2/manage/users/delete.
        return post("/api/v2/manage/" + list + "/delete", null, "id", String.valueOf(id));
    }

    public static ApiRequest manageCreateUser(String name, String email, String password) {
        // Returned unsent, like the other manage requests.
        return post("/api/v2/manage/users/create", null, "name", name, "email", email, "password", password);
    }
}
