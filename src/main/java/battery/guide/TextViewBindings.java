package battery.guide;

import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;

/** Text binding adapter under the name the screens use. */
public final class TextViewBindings {

    public static void setText(TextView view, String text) {
        TextViewBindingAdapter.setText(view, text);
    }
}
