/*
 * Switches the app between two server host strings, and every switch forces a local logout first.
 * A tap unchecks both boxes, checks the tapped one, keeps its host in selectedServer and shows a
 * blocking progress dialog. The host is written to global storage only when the logged-out local
 * broadcast reaches logoutReceiver. The receiver is registered in onCreatePreferences and
 * unregistered in onDestroy, so a switch completes only while this fragment is alive.
 */
package com.calvovio.evertrack.settings;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.view.MultiLineCheckboxPreference;

import app.session.AuthSession;

public class DeveloperModeServerPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener

{

    /**
     * The receiver stores the new host only after a switch has set this field.
     */
    private ProgressDialog dialog=null;

    private MultiLineCheckboxPreference pref_calvovio_com;

    private MultiLineCheckboxPreference pref_dev_calvovio_com;

    /**
     * Host chosen by the last tap; logoutReceiver persists it instead of this fragment saving it
     * right away.
     */
    private String selectedServer=null;

    // Finishes the server switch once the logout has completed
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver()

    {

        @Override

        public void onReceive(Context context, Intent intent)

        {

            if(dialog!=null)

            {

                dialog.dismiss();

                CorvusApplication.storage.globalSetString("developer-mode-server", selectedServer);

            }

        }

    };



    @Override

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

    {

        addPreferencesFromResource(R.xml.developer_mode_server_preference);

        this.pref_calvovio_com = findPreference("calvovio_com");

        this.pref_dev_calvovio_com = findPreference("dev_calvovio_com");

        // With nothing stored, the first host string is the default, so the first box starts
        // checked; any other stored value leaves both boxes unchecked.
        String hostName = CorvusApplication.storage.globalGetString("developer-mode-server", "tracker.example");

        this.pref_calvovio_com.setChecked(hostName.equals("tracker.example"));

        this.pref_dev_calvovio_com.setChecked(hostName.equals("staging.tracker.example"));

        this.pref_calvovio_com.setOnPreferenceChangeListener(this);

        this.pref_dev_calvovio_com.setOnPreferenceChangeListener(this);

        LocalBroadcastManager.getInstance(CorvusApplication.context).registerReceiver(logoutReceiver, new IntentFilter("com.calvovio.evertrack.BROADCAST_LOGGED_OUT"));

    }

    @Override

    public void onDestroy()

    {

        super.onDestroy();

        LocalBroadcastManager.getInstance(CorvusApplication.context).unregisterReceiver(logoutReceiver);

    }


    @Override

    public boolean onPreferenceChange(Preference preference, Object newValue)

    {

        // Unchecking is vetoed, so tapping the checked host does nothing and triggers no logout.
        if (!(boolean)newValue) return false;

        // The logout starts before the new host is recorded, ending the session for the current
        // server; its completion arrives as the BROADCAST_LOGGED_OUT message that logoutReceiver
        // listens for.
        AuthSession.logoutLocal(CorvusApplication.context, false, true);

        this.pref_calvovio_com.setChecked(false);

        this.pref_dev_calvovio_com.setChecked(false);

        if(preference.getKey().equals("calvovio_com"))

        {

            this.selectedServer = "tracker.example";

            this.pref_calvovio_com.setChecked(true);

        }

        else if(preference.getKey().equals("dev_calvovio_com"))

        {

            this.selectedServer = "staging.tracker.example";

            this.pref_dev_calvovio_com.setChecked(true);

        }

        String title=getString(R.string.please_wait);

        String message=getString(R.string.logout);

        // The dialog is indeterminate and not cancelable, so the user has to wait until
        // logoutReceiver dismisses it.
        this.dialog = ProgressDialog.show(getContext(), title, message, true, false);

        return true;

    }



}
