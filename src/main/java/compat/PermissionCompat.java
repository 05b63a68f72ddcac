package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** ContextCompat under the name the app uses. */
public final class PermissionCompat {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
