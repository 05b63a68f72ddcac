package com.calvovio.evertrack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;


import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the server stand-in for a test and points the app at it. */
public final class TestServer {

    public static StubServer start() {
        StubServer server = StubServer.start();
        CorvusApplication.globalSettings.globalSetString("developer-mode-server", server.baseUrl());
        allowLocation();
        return server;
    }

    /**
     * The user has allowed location, as after the first-run dialogs; without it the main screen opens
     * on the list of tracking issues.
     */
    public static void allowLocation() {
        shadowOf(CorvusApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Signs a user up through the server's registration path. */
    public static void register(StubServer server, String email, String name, String password) throws Exception {
        String form = "origin=evertrack&accountType=Personal&acceptEULA=1&email=" + URLEncoder.encode(email, "UTF-8")
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/v2/registration").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("OK"));
    }

    /** Runs the main looper until the condition holds, while the requests go on in the background. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
