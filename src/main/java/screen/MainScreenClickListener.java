/*
 * Opens a system or web screen for the main screen's status bars and buttons, chosen by the type
 * fixed at construction. Type 2 opens the wireless settings and type 3 the guard page under the
 * configured base URL. Every other type, 0 and 1 included, opens the location source settings.
 */
package screen;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/** 0: GPS-off bar, 1: network-location-off bar, 2: no-network bar, 3: "check Guard" button. */
public final class MainScreenClickListener implements View.OnClickListener {
    private final MainScreenActivity activity;
    private final int type;

    public MainScreenClickListener(MainScreenActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (type) {
            case 2:
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                break;
            case 3:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CorvusApplication.getBaseUrl() + "/guard/"));
                break;
            default:
                intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
        activity.startActivity(intent);
    }
}
