/*
 * Base for the main screen's fragments: it stores the attached MainScreenActivity and shows
 * request errors as short toasts.
 */
package com.calvovio.evertrack;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/** A screen of MainScreenActivity. The fragments name their host activity in three ways. */
public abstract class BaseFragment extends Fragment {
    public MainScreenActivity activity;
    public MainScreenActivity mainActivity;
    public MainScreenActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws a ClassCastException under any other activity, so these fragments work
        // only inside MainScreenActivity.
        activity = mainActivity = host = (MainScreenActivity) context;
    }

    /** Tells the user why a request failed. */
    public void handleApiError(ApiResponseWrapper response) {
        // Falls back to a generic server error text when the answer has none, and posts the toast
        // to the UI thread.
        String error = response.getError() != null ? response.getError() : activity.getString(R.string.registration_business_error_server_error);
        activity.runOnUiThread(() -> Toast.makeText(activity, error, Toast.LENGTH_SHORT).show());
    }
}
