/*
 * Redraws the main-screen menu whenever any shared preference changes, whatever the key, by
 * telling MainScreenFragment's adapter that its data changed.
 */
package app.ui;

import android.content.SharedPreferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MainScreenFragment fragment;

    public PreferenceChangeListener(MainScreenFragment mainScreenFragment) {
        this.fragment = mainScreenFragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        this.fragment.adapter.notifyDataSetChanged();
    }
}
