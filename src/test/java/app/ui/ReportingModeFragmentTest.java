package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import com.calvovio.evertrack.AccuracyMode;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TaskRegistry;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.TrackingController;
import com.calvovio.evertrack.config.TrackingModeStateType;
import com.calvovio.evertrack.drivingdetector.DrivingDetectorProcessService;
import com.calvovio.evertrack.drivingdetector.DrivingDetectorService;
import com.calvovio.evertrack.drivingdetector.GoogleClientService;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.service.TrackingService;
import com.calvovio.evertrack.service.WalkingDetectorService;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.session.AuthSession;
import common.DateFormats;
import state.StateKey;
import state.StateStore;
import stubserver.StubServer;

/** The live-tracking screen and the tracking engine, as a user logged in through the server drives them. */
@RunWith(RobolectricTestRunner.class)
public class ReportingModeFragmentTest {
    private static final String EMAIL = "ann@example.com";
    private Application app;
    private StubServer server;
    private MainScreenActivity activity;
    private ServiceController<TrackingService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserSession.currentUser = null;
        UserSession.userConfiguration = null;
        TaskRegistry.removeAll(Object.class);
        TrackingController.currentMode = TrackingController.lastMode = null;
        TrackingController.lastReason = null;
        TrackingController.trackingServiceHolder = null;
        DrivingDetectorService.isDriving = WalkingDetectorService.isWalking = false;
        StateStore.put(StateKey.LAST_SENT, null);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server = TestServer.start();
        TestServer.register(server, EMAIL, "Ann", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in through the server and opens the live-tracking screen from the main menu. */
    private ReportingModeFragment openLiveTracking() throws Exception {
        AuthSession.login(app, null, false, EMAIL, "secret1", false);
        TestServer.waitFor(() -> UserSession.getCurrentUser() != null);
        Intent intent = new Intent(app, MainScreenActivity.class).putExtra("comesFromLoginScreen", true);
        activity = Robolectric.buildActivity(MainScreenActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        ListView menu = activity.findViewById(R.id.main_screen_menu);
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (ReportingModeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private List<String> states() {
        return server.trackingStates.getOrDefault(EMAIL, Collections.emptyList());
    }

    /** Android runs the service the controller started: created, bound and known as running. */
    private void runTrackingService() {
        Intent started = nextStarted(TrackingService.class);
        service = Robolectric.buildService(TrackingService.class, started).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackingService.class), service.get().onBind(started));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TrackingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        service.startCommand(0, 1);
        TrackingController.serviceConnection.onServiceConnected(running.service, service.get().onBind(started));
    }

    private Intent nextStarted(Class<?> service) {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !service.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service.getSimpleName() + " started", started);
        return started;
    }

    private String info(ReportingModeFragment fragment) {
        return fragment.trackingInfoText.getText().toString();
    }

    @Test
    public void switchingOnSendsGpsFixesToTheServerAndCountsDistanceSwitchingOffStops() throws Exception {
        grantLocation();
        ReportingModeFragment fragment = openLiveTracking();
        SwitchCompat toolbarSwitch = activity.findViewById(R.id.onoffswitch);
        toolbarSwitch.performClick();
        TestServer.waitFor(() -> states().contains("start"));
        assertEquals(TrackingModeStateType.MODE_BATTERY_SAVING, UserSession.getUserConfiguration().trackingMode);
        runTrackingService();

        fragment.rootView.findViewById(R.id.relativeLayoutManualModeSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().getDistanceTracker() instanceof app.session.DistanceTracker);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.0 + i * 0.001);  // about 111 m apart
            fix.setLongitude(16.0);
            fix.setAccuracy(10);
            fix.setSpeed(11);
            fix.setTime(now + i * 10000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestServer.waitFor(() -> !server.locations.getOrDefault(EMAIL, Collections.emptyList()).isEmpty());
        assertEquals("48.003", server.locations.get(EMAIL).get(0).get("lat"));
        double today = CorvusApplication.settings.getDistanceCounter("KEY_DISTANCE_COUNTER_DAILY___" + DateFormats.getCurrentDay());
        assertTrue("daily counter " + today, today > 300 && today < 360);
        assertEquals(today, CorvusApplication.settings.getDistanceCounter("KEY_DISTANCE_COUNTER_SUM"), 0.01);

        toolbarSwitch.performClick();
        TestServer.waitFor(() -> states().get(states().size() - 1).equals("stop"));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(toolbarSwitch.isChecked());
    }

    @Test
    public void accurateModeAndWifiPauseChangeTheModeShown() throws Exception {
        grantLocation();
        ReportingModeFragment fragment = openLiveTracking();
        activity.findViewById(R.id.onoffswitch).performClick();
        TestServer.waitFor(() -> states().contains("start"));
        runTrackingService();
        assertTrue(info(fragment), info(fragment).contains("on foot (walking)"));

        fragment.rootView.findViewById(R.id.relativeLayoutManualModeSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info(fragment), info(fragment).contains("in vehicle (forced)"));
        assertTrue(info(fragment), info(fragment).contains("every 5 min, accurate mode every 1 min"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("In Vehicle (Forced)", shadowOf(notifications).getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        fragment.rootView.findViewById(R.id.relativeLayoutManualModeSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info(fragment), info(fragment).contains("on foot (walking)"));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        fragment.rootView.findViewById(R.id.relativeLayoutWifiPause).performClick();
        TestServer.waitFor(() -> states().get(states().size() - 1).equals("pause"));
        assertEquals(AccuracyMode.PAUSED_BY_WIFI, TrackingController.trackingReason);
        assertTrue(info(fragment), info(fragment).contains("paused on Wi-Fi"));
    }

    @Test
    public void withoutLocationPermissionTheSwitchLeavesTrackingStoppedWithTheProblemNotification() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ReportingModeFragment fragment = openLiveTracking();
        SwitchCompat toolbarSwitch = activity.findViewById(R.id.onoffswitch);
        if (!toolbarSwitch.isChecked()) toolbarSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(TrackingModeStateType.MODE_STOP, TrackingController.currentMode);
        assertEquals(AccuracyMode.STOPPED_PERMISSIONS_MISSING, TrackingController.trackingReason);
        assertFalse(toolbarSwitch.isChecked());
        assertTrue(info(fragment), info(fragment).contains("tracking stopped"));
        // The problem notification follows the issue walk after login (TrackingControllerTest).
        assertFalse(states().contains("start"));
    }

    @Test
    public void inVehicleSwitchesToAccurateDrivingAndStillBack() throws Exception {
        grantLocation();
        openLiveTracking();
        activity.findViewById(R.id.onoffswitch).performClick();
        TestServer.waitFor(() -> states().contains("start"));
        runTrackingService();
        Robolectric.buildService(DrivingDetectorProcessService.class).create();
        Robolectric.buildService(GoogleClientService.class, nextStarted(GoogleClientService.class)).create();

        recognize(DetectedActivity.IN_VEHICLE);
        assertEquals(AccuracyMode.ACCURATE_DRIVING, TrackingController.trackingReason);
        assertTrue(service.get().getDistanceTracker() instanceof app.session.DistanceTracker);
        recognize(DetectedActivity.STILL);
        assertEquals(TrackingModeStateType.MODE_BATTERY_SAVING, TrackingController.currentMode);
    }

    /** Google Play services hands a recognition result to ActivityDetecting, which passes it on. */
    private void recognize(int activityType) {
        Intent result = new Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(activityType, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        Robolectric.buildIntentService(GoogleClientService.ActivityDetecting.class, result).handleIntent();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            if (name.equals(DrivingDetectorService.class.getName())) Robolectric.buildService(DrivingDetectorService.class, next).startCommand(0, 1);
            if (name.equals(WalkingDetectorService.class.getName())) Robolectric.buildService(WalkingDetectorService.class, next).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
