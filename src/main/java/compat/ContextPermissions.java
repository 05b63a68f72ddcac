package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Permission checks that work on every API level: 0 (PERMISSION_GRANTED) means granted. */
public final class ContextPermissions {
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
