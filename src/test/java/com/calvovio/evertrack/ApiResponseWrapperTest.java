/*
 * Checks how ApiResponseWrapper turns an HTTP response into a status, error, success flag and
 * typed result, including a missing body, null versus object errors, and a body stream that fails
 * while being read.
 */
package com.calvovio.evertrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHttpResponse;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/** The answer as the requests read it, for bodies the server's JSON doesn't always have. */
public class ApiResponseWrapperTest {

    private static BasicHttpResponse answer(int status, String body) {
        // An empty reason phrase is used; with a null body no entity is attached at all.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        if (body != null) {
            response.setEntity(new StringEntity(body, "UTF-8"));
        }
        return response;
    }

    @Test
    public void aReplyWithoutBodyKeepsItsStatus() {
        // A 204 with no body keeps its status and has no error, but still does not count as a
        // success.
        ApiResponseWrapper response = new ApiResponseWrapper(answer(204, null), null);
        assertEquals(204, (int) response.statusCode);
        assertNull(response.getError());
        assertFalse(response.isSuccess());
    }

    @Test
    public void aNullErrorIsNoneAndAnObjectErrorIsAnError() {
        // A null "success" with a null "error" still counts as a success, and "result" is read as
        // an Integer because Integer.class is passed in.
        ApiResponseWrapper ok = new ApiResponseWrapper(answer(200, "{\"success\":null,\"error\":null,\"result\":7}"), Integer.class);
        assertTrue(ok.isSuccess());
        assertEquals(7, ok.getResult());
        ApiResponseWrapper failed = new ApiResponseWrapper(answer(200, "{\"error\":{\"code\":3}}"), null);
        // An error given as an object comes back as its JSON text, and its presence makes the
        // response fail.
        assertEquals("{\"code\":3}", failed.getError());
        assertFalse(failed.isSuccess());
    }

    @Test(expected = UncheckedIOException.class)
    public void anUnreadableBodyFailsWithItsError() {
        BasicHttpResponse response = answer(200, null);
        response.setEntity(new InputStreamEntity(new InputStream() {
            @Override
            public int read() throws IOException {
                // Every read throws, so the constructor has to read the body straight away; the
                // IOException comes back wrapped in UncheckedIOException.
                throw new IOException("connection reset");
            }
        }));
        new ApiResponseWrapper(response, null);
    }
}
