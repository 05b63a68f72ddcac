/*
 * Turns an HTTP reply into one uniform shape. The body is read as text, parsed as JSON and rebuilt
 * into an object with result, message and error keys, which Gson then maps onto
 * Gateway.ApiResponse. The getters read from that mapped object, so they depend on the parsing
 * constructor having run. The no-argument constructor leaves every field null; then getError and
 * getResult return null and isSuccess returns false.
 */
package com.calvovio.evertrack;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public final class ApiResponseWrapper {

    public HttpResponse httpResponse;
    public Integer statusCode;
    public String rawBody;
    public String jsonBody;
    public Gateway.ApiResponse apiResponse;
    public Type resultType;

    public ApiResponseWrapper() {
    }

    public ApiResponseWrapper(HttpResponse response, Type resultType) {
        httpResponse = response;
        statusCode = response.getStatusLine().getStatusCode();
        this.resultType = resultType;

        try {
            HttpEntity entity = response.getEntity();
            // A reply without a body (204, say) parses as an empty body, a null result.
            rawBody = entity != null ? EntityUtils.toString(entity) : "";
        } catch (IOException e1) {
            e1.printStackTrace();
            // A body that can't be read fails the answer with that error, as a failed connection does.
            throw new UncheckedIOException(e1);
        }

        final JsonObject body = new JsonObject();
        final JsonElement element = new JsonParser().parse(rawBody);
        String resultMessage = null;
        String resultError = null;

        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();

            // The "success" and "error" keys are removed as they are read. When the whole object
            // becomes the result further down, those keys are then not repeated inside it.
            if (object.has("success")) {
                resultMessage = text(object.get("success"));
                object.remove("success");
            }

            if (object.has("error")) {
                resultError = text(object.get("error"));
                object.remove("error");
            }

            // A reply with both resultCount and an object-valued result has that object's values
            // collected, in key order, into an array, and the keys are dropped. For example
            // {"resultCount":2,"result":{"a":1,"b":2}} gives the result [1,2].
            if (object.has("resultCount") && object.has("result") && object.get("result").isJsonObject()) {
                JsonArray tmp = new JsonArray();
                JsonObject result = object.get("result").getAsJsonObject();
                for (String key : result.keySet()) {
                    tmp.add(result.get(key));
                }
                body.add("result", tmp);
            } else if (object.has("result")) {
                body.add("result", object.get("result"));
            } else {
                body.add("result", object);
            }
        } else if (element.isJsonArray()) {
            body.add("result", element.getAsJsonArray());
        } else if (element.isJsonPrimitive()) {
            body.add("result", element.getAsJsonPrimitive());
        } else if (element.isJsonNull()) {
            body.add("result", null);
        }

        // addProperty with a null string stores a JSON null, so message and error are present as
        // keys in every rebuilt body, null when the reply lacked them.
        body.addProperty("message", resultMessage);
        body.addProperty("error", resultError);

        jsonBody = body.toString();
        apiResponse = new Gson().fromJson(jsonBody, Gateway.ApiResponse.class);
    }

    /** A field's text: none for a JSON null, the JSON text of an object or array. */
    private static String text(JsonElement field) {
        // For example "success": true gives "true", and "error": {"code":3} gives the text
        // {"code":3}.
        return field.isJsonNull() ? null : field.isJsonPrimitive() ? field.getAsString() : field.toString();
    }

    public final String getError() {
        return apiResponse != null ? apiResponse.error : null;
    }

    public final JSONObject getBodyAsJson() {
        JSONObject jsonBody = null;
        try {
            // Parses rawBody afresh with org.json, separate from the rebuilt body. A body that is
            // not a JSON object, such as an array, fails here; the exception is printed and null
            // is returned.
            jsonBody = new JSONObject(rawBody);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return jsonBody;
    }

    public final Object getResult() {
        // The result is turned back into JSON text and parsed into the resultType given at
        // construction, so the caller chooses the target type when it builds the wrapper.
        return apiResponse == null ? null : new Gson().fromJson(apiResponse.result.toString(), resultType);
    }

    public final boolean isSuccess() {
        // Success needs a mapped reply, no error value and a status of exactly 200. Any other 2xx
        // status, such as 201 or 204, counts as a failure.
        return !(apiResponse == null || apiResponse.error != null || statusCode != 200);
    }
}
