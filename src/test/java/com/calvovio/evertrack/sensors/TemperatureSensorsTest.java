/*
 * Robolectric tests of the temperature-sensor screens against a stub server. Each test registers
 * an account, may store sensors on the server for it, then logs in through the login screen and
 * opens the Temperature row of the main menu. Readings reach the app when the test builds
 * Bluetooth LE scan results and hands them to every scan callback the app has registered on the
 * shadow scanner. Helpers measure and lay out the sensor RecyclerView by hand and find rows by
 * description text or by tag. Tests cover the sensor list, the add-sensor screen, a server error
 * dialog and the service that reports readings. tearDown stops scanning and clears the static
 * sensor registry, which would otherwise carry sensors into the next test.
 */
package com.calvovio.evertrack.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.evertrack.ApiResponseWrapper;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.LoginActivity;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.SensorRegistry;
import com.calvovio.evertrack.SettingsFragment;
import com.calvovio.evertrack.TestServer;
import com.calvovio.evertrack.config.MainScreenItemType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;
import com.calvovio.evertrack.service.TemperatureService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.AddSensorFragment;
import app.ui.SensorAddResponseCallback;
import app.ui.TemperatureFragment;
import menu.MainScreenAdapter;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TemperatureSensorsTest {
    private static final String EMAIL = "ann@example.com";
    private StubServer server;
    private MainScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only the session user is reset here, because every test logs in again through
        // openTemperature.
        UserSession.currentUser = null;
        server = TestServer.start();
        TestServer.register(server, EMAIL, "Ann", "secret1");
    }

    @After
    public void tearDown() {
        SensorRegistry.stopScanning();
        SensorRegistry.sensors.clear();
        server.stop();
    }

    /** Logs in through the login screen, opens the main screen and taps its Temperature row. */
    private void openTemperature() throws Exception {
        // Must run before any helper that uses the activity field, which is assigned here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_pswd)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Without location permission the main screen opens on the issue list; back to the menu.
        activity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        ListView menu = activity.findViewById(R.id.main_screen_menu);
        // The Temperature row is found by its item type rather than a fixed position, so the test
        // doesn't depend on the menu's order.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MainScreenAdapter) menu.getAdapter()).getItem(i).mainScreenItemType == MainScreenItemType.TEMPERATURE) {
                menu.performItemClick(null, i, i);
            }
        }
        // Polls, because the Temperature screen doesn't appear at once.
        TestServer.waitFor(() -> screen() instanceof TemperatureFragment);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentSpace);
    }

    private void registerOnServer(String id, String name, JsonObject values) {
        // The server keeps sensors per account, keyed by id; the ids used here are the lower-case
        // advertising addresses without colons, as "aabbccddee01" pairs with "AA:BB:CC:DD:EE:01".
        // lastGPSTimestamp is 0 unless the caller set one.
        values.addProperty("uniqueID", id);
        values.addProperty("name", name);
        if (!values.has("lastGPSTimestamp")) {
            values.addProperty("lastGPSTimestamp", 0);
        }
        // The account's map is created on the first registration; a concurrent map is used because
        // the server may read it on other threads.
        server.sensors.computeIfAbsent(EMAIL, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(id, values);
    }

    /** Feeds one advertisement of a sensor sending data format 5 to the app's scan. */
    private static void advertise(String address, double temperature) {
        // The buffer is 31 bytes and zero-filled past what is written; the leading bytes are
        // written as given.
        ByteBuffer data = ByteBuffer.allocate(31).put(new byte[] {27, (byte) 0xFF, (byte) 0x99, 0x04, 5});
        // The temperature is written as a signed 16-bit count of 0.005 steps: 4.5 becomes 900 and
        // 21.5 becomes 4300, so only values up to 32767 steps (about 163.8) fit. The two shorts
        // after it are fixed.
        data.putShort((short) Math.round(temperature / 0.005)).putShort((short) 16000).putShort((short) 51325);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Signal strength -65 and timestamp 0 are the same for every advertisement.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(data.array()), -65, 0);
        // Every registered callback gets the result at once on the test thread, so nothing is
        // delivered while the app has no scan running.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettingsAll.TYPE, result);
        }
    }

    private static final class ScanSettingsAll {
        static final int TYPE = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }

    /** The sensor list's rows after a layout pass. */
    private List<View> rows() {
        // A RecyclerView creates no child views until it is measured and laid out, so a forced
        // 1080 by 1920 pass makes its rows exist; only rows that fit in that area are returned.
        RecyclerView list = activity.findViewById(R.id.sensor_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The sensor row whose description starts with the name, or null. */
    private View row(String name) {
        for (View row : rows()) {
            // Rows without a description, such as the empty list's buy row, are skipped;
            // startsWith allows for text that follows the name, such as "No signal!".
            if (row.findViewById(R.id.textViewDescription) != null && text(row, R.id.textViewDescription).startsWith(name)) {
                return row;
            }
        }
        return null;
    }

    /** The add screen's shown rows, by the sensor id each carries. */
    private List<View> addRows() {
        // Hidden children are left out, so a sensor that is no longer offered to add doesn't
        // count.
        ViewGroup list = activity.findViewById(R.id.list_visible_items);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private void openAddScreen() throws Exception {
        activity.findViewById(R.id.button_add_sensor).performClick();
        // Waits both for the add screen and for at least one sensor row on it.
        TestServer.waitFor(() -> screen() instanceof AddSensorFragment && !addRows().isEmpty());
    }

    @Test
    public void listsRegisteredSensorsLiveOrWithoutSignal() throws Exception {
        // Cellar has a stored reading of 19.0 but is never advertised; Fridge has no stored
        // reading and is advertised at 4.5.
        JsonObject stored = new JsonObject();
        stored.addProperty("lastGPSTimestamp", 1700000000L);
        stored.addProperty("temperature", 19.0);
        registerOnServer("aabbccddee02", "Cellar", stored);
        registerOnServer("aabbccddee01", "Fridge", new JsonObject());
        openTemperature();
        advertise("AA:BB:CC:DD:EE:01", 4.5);
        TestServer.waitFor(() -> row("Fridge") != null && row("Cellar") != null);
        // After five seconds of looper time without an advertisement, Cellar shows "No signal!" at
        // alpha 0.4 with its stored 19.0 shown as "19°C", while Fridge stays at full alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View fridge = row("Fridge");
        assertEquals("4.5°C", text(fridge, R.id.textViewTemperature));
        assertEquals(1f, fridge.getAlpha(), 0f);
        View cellar = row("Cellar");
        assertEquals("19°C", text(cellar, R.id.textViewTemperature));
        assertTrue(text(cellar, R.id.textViewDescription).contains("No signal!"));
        assertEquals(0.4f, cellar.getAlpha(), 0.001f);
    }

    @Test
    public void anEmptyListLinksToTheShop() throws Exception {
        openTemperature();
        // With no sensors the list's first row holds the buy button, which starts an ACTION_VIEW
        // intent for the shop.
        rows().get(0).findViewById(R.id.button_buy_sensors).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.ruuvi.com", shop.getDataString());
    }

    @Test
    public void aNamedSensorIsRegisteredAndTheOtherStaysToAdd() throws Exception {
        openTemperature();
        // Neither sensor is registered yet, so both appear on the add screen, each row tagged with
        // its sensor id.
        advertise("AA:BB:CC:DD:EE:01", 21.5);
        advertise("AA:BB:CC:DD:EE:02", 18.0);
        openAddScreen();
        assertEquals(2, addRows().size());
        View fridge = activity.findViewById(R.id.list_visible_items).findViewWithTag("aabbccddee01");
        ((EditText) fridge.findViewById(R.id.editTextName)).setText("Fridge");
        // Adding sends the name to the server; the app then returns to the list with only Fridge,
        // at 21.5, and the add screen afterwards offers only the other sensor.
        fridge.findViewById(R.id.button_add).performClick();

        TestServer.waitFor(() -> screen() instanceof TemperatureFragment && row("Fridge") != null);
        assertEquals(1, rows().size());
        assertEquals("21.5°C", text(row("Fridge"), R.id.textViewTemperature));
        assertEquals("Fridge", server.sensors.get(EMAIL).get("aabbccddee01").get("name").getAsString());
        openAddScreen();
        assertEquals(1, addRows().size());
        assertEquals("aabbccddee02", addRows().get(0).getTag());
    }

    @Test
    public void anEmptyNameGetsTheServersError() throws Exception {
        openTemperature();
        advertise("AA:BB:CC:DD:EE:01", 21.5);
        openAddScreen();
        // The dialog showing now is kept so the wait can tell the error dialog apart from it.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        addRows().get(0).findViewById(R.id.button_add).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Missing field: name", shadowOf(dialog).getMessage().toString());
        assertTrue(screen() instanceof AddSensorFragment);
        // Holds whether the server never created the account's map or created it empty.
        assertFalse(server.sensors.containsKey(EMAIL) && !server.sensors.get(EMAIL).isEmpty());
    }

    @Test
    public void goingBackToTheAddScreenShowsItsRowsAndALateErrorIsDropped() throws Exception {
        openTemperature();
        advertise("AA:BB:CC:DD:EE:01", 21.5);
        openAddScreen();
        AddSensorFragment add = (AddSensorFragment) screen();
        // Another screen over it, then back: its view is made again, with the sensor's row.
        activity.showFragment(new SettingsFragment(), true);
        TestServer.waitFor(() -> screen() instanceof SettingsFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        TestServer.waitFor(() -> screen() == add);
        assertEquals(1, addRows().size());
        // Back to the list; the error answer to an Add that comes after that is dropped.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The callback is built directly for the add fragment and handed an empty response after
        // that fragment has been left; the list screen stays on top.
        new SensorAddResponseCallback(add, 1).onResponse(new ApiResponseWrapper());
        assertTrue(screen() instanceof TemperatureFragment);
    }

    @Test
    public void theSelectedSensorsReadingsReachTheServer() throws Exception {
        registerOnServer("aabbccddee01", "Fridge", new JsonObject());
        openTemperature();
        advertise("AA:BB:CC:DD:EE:01", 4.5);
        TestServer.waitFor(() -> row("Fridge") != null);
        // Selecting the sensor stores its id under "selected-sensor" and starts
        // TemperatureService.
        row("Fridge").findViewById(R.id.switchSelect).performClick();

        assertEquals("aabbccddee01", CorvusApplication.settings.getString("selected-sensor", null));
        // The shadow application queues started services in order, so each getNextStartedService
        // call takes the next one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The main screen starts DozeChangedService first.
        if (started.getComponent().getClassName().endsWith("DozeChangedService")) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TemperatureService.class.getName(), started.getComponent().getClassName());
        // The report interval is set before the service is created, and the looper is then
        // advanced ten seconds so that a report falls due.
        UserSession.getUserConfiguration().intervalSensorReport = 10;
        // Only onCreate runs on the built service.
        Robolectric.buildService(TemperatureService.class, started).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Map<String, JsonObject> stored = server.sensors.get(EMAIL);
        TestServer.waitFor(() -> stored.get("aabbccddee01").has("temperature"));
        assertEquals(4.5, stored.get("aabbccddee01").get("temperature").getAsDouble(), 0.001);
        // The service was built outside the normal lifecycle, so the test ends it through its
        // static instance.
        TemperatureService.instance.onDestroy();
    }
}
