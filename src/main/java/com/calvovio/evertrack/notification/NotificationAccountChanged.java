/*
 * Builds a notification that lists changed account values, one phrase per entry, each filled with
 * the entry's new value and joined by ", ". The text is fixed at construction, so later changes to
 * the map don't alter it.
 */
package com.calvovio.evertrack.notification;

import android.content.Context;
import android.text.TextUtils;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.TrackedTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the account values the server changed. The keys are accountType, loginLevel and userType.
 */
public class NotificationAccountChanged extends TrackedTask {
    public NotificationAccountChanged(int id, Context context, HashMap<String, String> changedValues) {
        // describe is static because it runs in the super call, before the instance exists.
        super(id, context.getString(R.string.notification_account_changed_title), describe(context, changedValues));
    }

    private static String describe(Context context, HashMap<String, String> changedValues) {
        ArrayList<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> change : changedValues.entrySet()) {
            // Any key other than accountType or loginLevel gets the user type label.
            int label = "accountType".equals(change.getKey()) ? R.string.notification_account_changed_account_type
                    : "loginLevel".equals(change.getKey()) ? R.string.notification_account_changed_login_level
                    : R.string.notification_account_changed_user_type;
            lines.add(context.getString(label, change.getValue()));
        }
        // HashMap order is unspecified, so the phrases may appear in any order; an empty map gives
        // empty text.
        return TextUtils.join(", ", lines);
    }
}
