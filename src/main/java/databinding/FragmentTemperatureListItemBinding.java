/*
 * A view binding for one temperature-list row. bind takes the inflated row, whose root must be a
 * LinearLayout, and looks up the icon, both texts and the switch once, so adapters read fields
 * instead of searching the tree again.
 */
package databinding;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.calvovio.evertrack.R;

/** Views of layout fragment_temperature_list_item; its root is the row's itemLayout. */
public final class FragmentTemperatureListItemBinding implements ViewBinding {
    public final LinearLayout itemLayout;
    public final ImageView imageViewIcon;
    public final TextView textViewDescription;
    public final TextView textViewTemperature;
    public final CompoundButton switchSelect;

    private FragmentTemperatureListItemBinding(View root) {
        // The root is cast, so bind throws a ClassCastException if the row's root isn't a
        // LinearLayout.
        itemLayout = (LinearLayout) root;
        // Each lookup gives null when the layout lacks that id.
        imageViewIcon = root.findViewById(R.id.imageViewIcon);
        textViewDescription = root.findViewById(R.id.textViewDescription);
        textViewTemperature = root.findViewById(R.id.textViewTemperature);
        switchSelect = root.findViewById(R.id.switchSelect);
    }

    public static FragmentTemperatureListItemBinding bind(View view) {
        return new FragmentTemperatureListItemBinding(view);
    }

    @Override
    public LinearLayout getRoot() {
        return itemLayout;
    }
}
