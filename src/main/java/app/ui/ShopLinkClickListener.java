/*
 * Opens a web page in the browser from the empty sensor list placeholder, with action 0 going to
 * the shop page and any other action to the sensor info page.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class ShopLinkClickListener implements View.OnClickListener {

    public final int action;
    public final EmptySensorViewHolder holder;

    public ShopLinkClickListener(EmptySensorViewHolder holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Open web browser for the shop link
                holder.listener.context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://shop.ruuvi.com")));
                break;
            default:
                holder.listener.context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://blog.tracker.example/wireless-temperature-sensors/")));
        }
    }
}
