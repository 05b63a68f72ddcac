package com.calvovio.evertrack.settings;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.helper.DeveloperModeHelper;
import com.calvovio.evertrack.service.LogoutManager;
import com.calvovio.evertrack.view.MultiLineCheckboxPreference;

/**
 * Switches between the main and development servers. The user is logged out first, and the new
 * server is stored only once the logged-out broadcast arrives. The activity then closes.
 */
public class DeveloperModeServerPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private MultiLineCheckboxPreference corvusPreference;
    private MultiLineCheckboxPreference devPreference;

    ProgressDialog progressDialog = null;
    String selectedServer = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.developer_mode_server_preference);

        corvusPreference = (MultiLineCheckboxPreference) findPreference("calvovio_com");
        devPreference = (MultiLineCheckboxPreference) findPreference("dev_calvovio_com");

        // initial state
        String server = DeveloperModeHelper.getServer();
        corvusPreference.setChecked(server.equals("tracking.example"));
        devPreference.setChecked(server.equals("dev.tracking.example"));

        corvusPreference.setOnPreferenceChangeListener(this);
        devPreference.setOnPreferenceChangeListener(this);

        // screen always on in this activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // register for logout notification
        IntentFilter filter = new IntentFilter("com.calvovio.evertrack.BROADCAST_LOGGED_OUT");
        // Registered with the application-wide local broadcast manager and removed again in
        // onDestroy, so it lives only as long as this activity.
        LocalBroadcastManager.getInstance(CorvusApplication.instance).registerReceiver(loggedOutReceiver, filter);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Unchecking is refused, so one server always stays selected.
        if (!(Boolean)newValue) return false;  // act only if check

        // Logout starts before the server changes. The choice waits in selectedServer until
        // loggedOutReceiver stores it.
        LogoutManager.logout(CorvusApplication.instance, false, true);

        corvusPreference.setChecked(false);
        devPreference.setChecked(false);
        if (preference.getKey().equals("calvovio_com")) {
            // main server
            this.selectedServer = "tracking.example";
            corvusPreference.setChecked(true);
        } else if (preference.getKey().equals("dev_calvovio_com")) {
            // development server
            this.selectedServer = "dev.tracking.example";
            devPreference.setChecked(true);
        }

        // wait dialog
        progressDialog = ProgressDialog.show(DeveloperModeServerPreferenceActivity.this, getString(R.string.please_wait), getString(R.string.logout), true, false);

        // The wait dialog shown above cannot be cancelled (last argument false). It stays up until
        // loggedOutReceiver dismisses it.
        return true;
    }

    /**
     * Finishes the switch: dismiss the wait dialog, store selectedServer if one was picked and
     * close. It runs for any logged-out broadcast received while registered.
     */
    private BroadcastReceiver loggedOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog and the server are null if the broadcast arrives before any selection
            // was made here; the stored server then stays.
            if (progressDialog != null) progressDialog.dismiss();
            if (selectedServer != null) DeveloperModeHelper.setServer(selectedServer);
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(CorvusApplication.instance).unregisterReceiver(loggedOutReceiver);
    }
}
