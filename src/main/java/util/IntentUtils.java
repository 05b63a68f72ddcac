/*
 * Creates empty intents and checks whether an activity answers one.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class IntentUtils {

    public static Intent newIntent() {
        return new Intent();
    }

    /** Some activity on the device answers the intent. */
    public static boolean canResolve(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only the activities an implicit startActivity could pick; a
        // null intent gives false.
        return intent != null && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
