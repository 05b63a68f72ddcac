/*
 * Shows the sensor list's placeholder row when there are no sensors, with a shop button and,
 * depending on the signed-in user, either a more-info button or a personal-account description.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.calvovio.evertrack.helper.UserSession;
import com.calvovio.evertrack.model.User;

import databinding.SensorsListEmptyBinding;

public final class EmptySensorViewHolder extends BaseViewHolder {

    @Override
    public final void bindItem(SensorListItem item) {
        SensorsListEmptyBinding binding = ((SensorsListEmptyBinding) this.binding);
        // Go to sensors shop
        binding.buttonBuySensors.setOnClickListener(new ShopLinkClickListener(this, 0));
        // Show details about temperature sensors
        binding.buttonMoreInfo.setOnClickListener(new ShopLinkClickListener(this, 1));
        User user = UserSession.getCurrentUser();
        // Only a signed-in non-admin user gets the personal description; with no user, or an
        // admin, the more-info button shows.
        if (user != null && !user.isAdmin()) {
            binding.buttonMoreInfo.setVisibility(View.GONE);
            binding.descriptionPersonal.setVisibility(View.VISIBLE);
        } else {
            binding.buttonMoreInfo.setVisibility(View.VISIBLE);
            binding.descriptionPersonal.setVisibility(View.GONE);
        }
    }

    public EmptySensorViewHolder(ViewBinding binding, Context context, TemperatureFragment listener) {
        super(binding, context, listener);
    }
}
