/*
 * Builds and shows a new alert on each call to show, with rate and later buttons plus, only for
 * prompts the app raises on its own, a never button. Rate and never both set the skiprating flag
 * in the private preferences. Later just closes the dialog and stores nothing.
 */
package screen;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.calvovio.evertrack.CorvusApplication;
import com.calvovio.evertrack.R;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/** Asks the user to rate the app in the store. Rating, or "don't ask again", ends the prompts. */
public final class RatingDialog {
    private final MainScreenActivity activity;

    public RatingDialog(MainScreenActivity activity) {
        this.activity = activity;
    }

    /** prompted: shown by the app on its own, so the user can also turn the prompt off. */
    public void show(boolean prompted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setPositiveButton(R.string.rating_rate, (dialog, which) -> {
                    // The flag is written before the store page for this package opens, so
                    // choosing to rate ends the prompts whether or not the user then rates there.
                    skipRating();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                })
                .setNeutralButton(R.string.rating_later, null);
        if (prompted) {
            builder.setNegativeButton(R.string.rating_never, (dialog, which) -> skipRating());
        }
        builder.show();
    }

    private static void skipRating() {
        CorvusApplication.settings.getPrivateSharedPreference().edit().putBoolean("skiprating", true).apply();
    }
}
