/*
 * Opens one of two web pages when a button on the add-sensor screen is tapped: mode 0 opens the
 * sensor shop, and any other mode opens the more-info article.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class OpenLinkClickListener implements View.OnClickListener {

    public final AddSensorFragment fragment;
    public final int mode;

    public OpenLinkClickListener(AddSensorFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            //int mode: 0
            case 0:
                Activity activity = fragment.activity;
                Intent senseLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.ruuvi.com"));
                // The ACTION_VIEW intent is started from the fragment's activity, so whichever app
                // handles the address opens it.
                activity.startActivity(senseLinkIntent);
                break;

            //int mode: 1
            default:
                activity = fragment.activity;
                Intent moreInfoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.tracker.example/wireless-temperature-sensors/"));
                activity.startActivity(moreInfoIntent);
                break;
        }
    }
}
