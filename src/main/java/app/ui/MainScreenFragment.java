/*
 * Builds the app's main screen: a menu list whose entries depend on the user's configuration and
 * distance-counter permission, an issue bar coloured by issue severity, and a create-user button
 * that only admins can use. onCreateView inflates the views and wires navigation. onResume
 * registers a preference listener and a local broadcast receiver, then rebuilds the menu items,
 * and onPause unregisters both. The receiver refreshes the issue bar on each tracking-changed
 * broadcast and the preference listener redraws the adapter, so both rely on menuList, issueBar
 * and adapter having been set by the earlier lifecycle steps.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import broadcast.LocalBroadcaster;
import androidx.core.content.ContextCompat;
import menu.MainScreenAdapter;
import util.MapOnlyMode;

import com.calvovio.evertrack.BaseFragment;
import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.config.MainScreenItemType;
import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.MainScreenItem;
import com.calvovio.evertrack.model.User;
import com.calvovio.evertrack.model.UserConfiguration;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public final class MainScreenFragment extends BaseFragment {
    /**
     * Created on the first onResume and reused afterwards; PreferenceChangeListener calls it
     * directly, so it is null before that first resume.
     */
    public MainScreenAdapter adapter;
    /**
     * Registered only between onResume and onPause, so the issue bar is refreshed from broadcasts
     * only while the fragment is resumed.
     */
    public final BroadcastReceiver issueReceiver;
    public ListView menuList;
    /**
     * The same instance must be passed to both register and unregister, which is why it is created
     * once in the constructor.
     */
    public final PreferenceChangeListener prefListener;
    public View issueBar;

    public MainScreenFragment() {
        this.prefListener = new PreferenceChangeListener(this);
        this.issueReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateIssueBar();
            }
        };
    }

    /**
     * Hides the bar when there are no issues and shows it again when there are,
     * except for dispatchers, whose bar onCreateView hides for good.
     */
    public final void updateIssueBar() {
        // An empty issue list hides the bar and returns early, so the colours below are applied
        // only when at least one issue exists.
        if (CorvusApplication.issueMonitor.getIssues().size() == 0) {
            this.issueBar.setVisibility(View.GONE);
            return;
        }
        User user = UserSession.getCurrentUser();
        // A missing session user is treated like a non-dispatcher and gets the bar shown.
        if (user == null || !user.isDispatcher()) {
            this.issueBar.setVisibility(View.VISIBLE);
        }
        ImageView alertIcon = this.issueBar.findViewById(R.id.alertIcon);
        ImageView arrowIcon = this.issueBar.findViewById(R.id.arrowIcon);
        TextView title = this.issueBar.findViewById(R.id.title);
        TextView description = this.issueBar.findViewById(R.id.description);
        // Colours are resolved through the activity field, which must be set when this runs.
        int white = ContextCompat.getColor(this.activity, R.color.white);
        int gray = ContextCompat.getColor(this.activity, R.color.new_gray);
        int lightGrey = ContextCompat.getColor(this.activity, R.color.new_light_grey);
        int orange = ContextCompat.getColor(this.activity, R.color.new_orange);
        // Grey bar when nothing is critical, orange bar otherwise
        if (CorvusApplication.issueMonitor.getCriticalIssueCount() == 0) {
            this.issueBar.setBackgroundColor(lightGrey);
            alertIcon.setColorFilter(gray, PorterDuff.Mode.SRC_IN);
            arrowIcon.setColorFilter(gray, PorterDuff.Mode.SRC_IN);
            description.setTextColor(gray);
            title.setTextColor(gray);
            return;
        }
        // Any critical issue, for example one critical among five, switches to the orange
        // background with white icons and text.
        this.issueBar.setBackgroundColor(orange);
        alertIcon.setColorFilter(white, PorterDuff.Mode.SRC_IN);
        arrowIcon.setColorFilter(white, PorterDuff.Mode.SRC_IN);
        description.setTextColor(white);
        title.setTextColor(white);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching to the parent, because the fragment manager adds the returned
        // view itself.
        View view = layoutInflater.inflate(R.layout.fragment_main_screen, viewGroup, false);
        this.menuList = view.findViewById(R.id.main_screen_menu);
        this.issueBar = view.findViewById(R.id.issue_bar);
        View createUserButton = view.findViewById(R.id.create_user);
        // Tapping the issue bar opens the issue list (listener type 0).
        this.issueBar.setOnClickListener(new NavigationClickListener(this, 0));
        User currentUser = UserSession.getCurrentUser();
        // With no session user neither branch runs: the bar keeps its layout visibility, and the
        // create-user button stays visible without a click listener.
        if (currentUser != null) {
            if (currentUser.isDispatcher()) {
                this.issueBar.setVisibility(View.GONE);
            }

            if (currentUser.isAdmin()) {
                // Only admins get a working button, which opens user creation (type 1); for
                // everyone else it is removed from the layout.
                createUserButton.setOnClickListener(new NavigationClickListener(this, 1));
            } else {
                createUserButton.setVisibility(View.GONE);
            }
        }
        setHasOptionsMenu(true);
        // Runs after the role checks, so a dispatcher's bar, already hidden, is not shown again,
        // while other users see the current issue state at once.
        updateIssueBar();
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregisters the same listener and receiver instances that onResume registered, keeping
        // each pair balanced.
        CorvusApplication.settings.getPrivateSharedPreference().unregisterOnSharedPreferenceChangeListener(this.prefListener);
        LocalBroadcaster.getInstance(CorvusApplication.context).unregisterReceiver(this.issueReceiver);
    }

    @Override
    public final void onResume() {
        boolean hasDistanceCounterPermission;
        super.onResume();
        CorvusApplication.settings.getPrivateSharedPreference().registerOnSharedPreferenceChangeListener(this.prefListener);
        LocalBroadcaster.getInstance(CorvusApplication.context).registerReceiver(this.issueReceiver, new IntentFilter("INTENT_TRACKING_CHANGED"));
        try {
            UserConfiguration userConfiguration = UserSession.getUserConfiguration();
            // With the distance-counter permission the menu shrinks to the map plus the optional
            // temperature and support entries; without it, start/stop reporting always comes
            // first.
            hasDistanceCounterPermission = MapOnlyMode.hasDistanceCounterPermission();
            ArrayList arrayList = new ArrayList();
            if (!hasDistanceCounterPermission) {
                MainScreenItem mainScreenItem = new MainScreenItem();
                mainScreenItem.mainScreenItemType = MainScreenItemType.START_STOP_REPORTING;
                arrayList.add(mainScreenItem);
            }
            // The map entry appears when its module is enabled or, whatever that module says, when
            // the permission is held.
            if (userConfiguration.isModuleEnabled("prefSettingsMainScreenEnterToMap") || hasDistanceCounterPermission) {
                MainScreenItem mainScreenItem2 = new MainScreenItem();
                mainScreenItem2.mainScreenItemType = MainScreenItemType.MAP;
                arrayList.add(mainScreenItem2);
            }
            // Example: without the permission and with every module enabled, the order is
            // START_STOP_REPORTING, MAP, SOS, REPORT_AN_EVENT, ODOMETER, AVAILABILITY,
            // TEMPERATURE, SUPPORT.
            if (!hasDistanceCounterPermission) {
                if (userConfiguration.isModuleEnabled("prefSettingsMainScreenSSendSOSMessage")) {
                    MainScreenItem mainScreenItem3 = new MainScreenItem();
                    mainScreenItem3.mainScreenItemType = MainScreenItemType.SOS;
                    arrayList.add(mainScreenItem3);
                }
                if (userConfiguration.isModuleEnabled("prefSettingsMainScreenReportAnEvent")) {
                    MainScreenItem mainScreenItem4 = new MainScreenItem();
                    mainScreenItem4.mainScreenItemType = MainScreenItemType.REPORT_AN_EVENT;
                    arrayList.add(mainScreenItem4);
                }
                if (userConfiguration.isModuleEnabled("prefSettingsMainScreenOdometer")) {
                    MainScreenItem mainScreenItem5 = new MainScreenItem();
                    mainScreenItem5.mainScreenItemType = MainScreenItemType.ODOMETER;
                    arrayList.add(mainScreenItem5);
                }
                if (userConfiguration.isModuleEnabled("prefSettingsMainScreenAvailability")) {
                    MainScreenItem mainScreenItem6 = new MainScreenItem();
                    mainScreenItem6.mainScreenItemType = MainScreenItemType.AVAILABILITY;
                    arrayList.add(mainScreenItem6);
                }
            }
            // Temperature and support depend only on their modules, whether or not the permission
            // is held.
            if (userConfiguration.isModuleEnabled("prefSettingsMainScreenTemperature")) {
                MainScreenItem mainScreenItem7 = new MainScreenItem();
                mainScreenItem7.mainScreenItemType = MainScreenItemType.TEMPERATURE;
                arrayList.add(mainScreenItem7);
            }
            if (userConfiguration.isModuleEnabled("prefSettingsMainScreenRequestFeature")) {
                MainScreenItem mainScreenItem8 = new MainScreenItem();
                mainScreenItem8.mainScreenItemType = MainScreenItemType.SUPPORT;
                arrayList.add(mainScreenItem8);
            }
            // The adapter is built once, when the list has none, and also serves as the list's
            // item-click listener; later resumes only swap in the new items.
            if (this.menuList.getAdapter() == null) {
                MainScreenAdapter menuAdapter = new MainScreenAdapter(this.activity, this, arrayList);
                this.adapter = menuAdapter;
                menuAdapter.items = arrayList;
                menuAdapter.notifyDataSetChanged();
                this.menuList.setAdapter(this.adapter);
                this.menuList.setOnItemClickListener(this.adapter);
                return;
            }
            MainScreenAdapter menuAdapter = this.adapter;
            menuAdapter.items = arrayList;
            // notifyDataSetChanged makes the list redraw from the replaced items.
            menuAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A failure while reading the configuration or building items is recorded to
            // Crashlytics. The menu then keeps its previous contents, or stays empty on a first
            // resume, while the listener and receiver registered above remain active.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
