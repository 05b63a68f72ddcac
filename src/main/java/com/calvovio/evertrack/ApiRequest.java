/*
 * Describes one server call and routes its answer to callbacks. A caller builds the request, may
 * attach the stored login token with prepare, sets handlers in any order and passes it to
 * ApiParams.send, directly or through execute. When deliver gets the answer, it picks the success
 * or error handler by status code and flags that a new login is needed on a 401 to a request that
 * carried a session. It then always runs the completion handler. The handler fields are volatile,
 * so a handler set on one thread is seen by the thread that delivers.
 */
package com.calvovio.evertrack;

import app.session.AuthSession;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.response.AuthResponse;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.entity.EntityBuilder;

import java.lang.reflect.Type;

/**
 * One request to the server. Handlers are read when the answer arrives, so they may be set after
 * the request was queued: success for an HTTP 200 answer, error otherwise, completion always.
 */
public class ApiRequest {

    public final HttpMethod method;
    public final String path;
    public final Type resultType;
    /** False for the static files under /programs, which are no API calls. */
    public final boolean api;
    public boolean multipart;
    public HttpEntity entity;
    /**
     * The token taken by prepare; null means the request went without a login, and deliver then
     * ignores a 401.
     */
    public String session;

    private volatile ResponseCallback successHandler;
    private volatile ResponseCallback errorHandler;
    private volatile ResponseCallback completionHandler;

    public ApiRequest(HttpMethod method, String path) {
        this(method, path, null, true);
    }

    public ApiRequest(HttpMethod method, String path, Type resultType, boolean api) {
        this.method = method;
        this.path = path;
        this.resultType = resultType;
        this.api = api;
    }

    public static void send(ApiRequest request) {
        ApiParams.send(request);
    }

    /** Attaches the stored login session, as it is now, to the request. */
    public static void prepare(ApiRequest request) {
        // The token is read at call time, so a token stored later is not carried by this request;
        // with no stored login the session stays null.
        AuthResponse auth = UserSession.getAuthResponse();
        request.session = auth != null ? auth.token : null;
    }

    public void setEntity(EntityBuilder builder) {
        entity = builder.build();
    }

    public ApiRequest setSuccessHandler(ResponseCallback handler) {
        successHandler = handler;
        return this;
    }

    /**
     * setSuccessCallback and onSuccess are other names for setSuccessHandler; the error and
     * completion setters below follow the same pattern.
     */
    public ApiRequest setSuccessCallback(ResponseCallback handler) {
        return setSuccessHandler(handler);
    }

    public ApiRequest onSuccess(ResponseCallback handler) {
        return setSuccessHandler(handler);
    }

    public ApiRequest setErrorHandler(ResponseCallback handler) {
        errorHandler = handler;
        return this;
    }

    public ApiRequest setErrorCallback(ResponseCallback handler) {
        return setErrorHandler(handler);
    }

    public ApiRequest onError(ResponseCallback handler) {
        return setErrorHandler(handler);
    }

    public ApiRequest setCompletionHandler(ResponseCallback handler) {
        completionHandler = handler;
        return this;
    }

    public ApiRequest setCompleteCallback(ResponseCallback handler) {
        return setCompletionHandler(handler);
    }

    public ApiRequest onComplete(ResponseCallback handler) {
        return setCompletionHandler(handler);
    }

    /** Queues the request; the callback hears an answer without an error as its result. */
    public ApiRequest execute(ApiResponseCallback callback) {
        // Replaces any handlers set before. A 200 answer whose body still reports an error goes to
        // callback.onError, and onFinished runs after either path.
        onSuccess(response -> {
            if (response.isSuccess()) {
                callback.onResult(response);
            } else {
                callback.onError(response);
            }
        });
        onError(callback::onError);
        onComplete(response -> callback.onFinished());
        return ApiParams.send(this);
    }

    /** Hands the answer on; a failed connection gives an empty wrapper to the error handler. */
    void deliver(ApiResponseWrapper response) {
        // Only exactly 200 counts as success; a null status from a failed connection, and any
        // other code such as 204 or 500, take the error handler.
        boolean ok = response.statusCode != null && response.statusCode == 200;
        ResponseCallback handler = ok ? successHandler : errorHandler;
        // The server no longer knows the session this request carried: the user has to log in again.
        if (session != null && response.statusCode != null && response.statusCode == 401) {
            AuthSession.setReloginRequired(true);
        }
        if (handler != null) {
            handler.onResponse(response);
        }
        if (completionHandler != null) {
            completionHandler.onResponse(response);
        }
    }
}
