/*
 * Holds the views of the empty sensor list, which the caller has already found and passes to the
 * constructor; getRoot gives the LinearLayout to attach to a parent.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.calvovio.evertrack.view.SpannableTextView;

/** Views of layout sensors_list_empty. */
public final class SensorsListEmptyBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button buttonBuySensors;
    public final Button buttonMoreInfo;
    public final SpannableTextView descriptionPersonal;

    /**
     * Nothing is looked up here, so the caller must pass views taken from the same inflated
     * layout.
     */
    public SensorsListEmptyBinding(LinearLayout rootView, Button buttonBuySensors, Button buttonMoreInfo, SpannableTextView descriptionPersonal) {
        this.rootView = rootView;
        this.buttonBuySensors = buttonBuySensors;
        this.buttonMoreInfo = buttonMoreInfo;
        this.descriptionPersonal = descriptionPersonal;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
