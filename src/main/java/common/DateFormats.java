/*
 * Builds the day and month keys the odometer counters are stored under, and hides the soft
 * keyboard for a screen change; every method is static and keeps no state.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date keys for the odometer counters, and small helpers the screens share. */
public class DateFormats {

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDay() {
        // A fresh formatter is made per call because SimpleDateFormat isn't thread-safe. Locale.US
        // keeps ASCII digits in any user locale, and the device's default time zone decides the
        // day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** This month as yyyy-MM. */
    public static String getCurrentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    }

    /** Hides the soft keyboard before the next screen is shown. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide against, so nothing happens.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
