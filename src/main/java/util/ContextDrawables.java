package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/** Text helpers for the filterable lists. */
public final class ContextDrawables {

    public static Drawable getDrawable(Context context, int drawableRes) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }

    /** True when the label contains the query, ignoring case. */
    public static boolean matchesQuery(String label, String query) {
        return label != null && label.toLowerCase().contains(query.toLowerCase());
    }
}
