/*
 * A settings click listener that never consumes the click: returning false lets the preference
 * toggle its checkbox, and the checkbox's change listener then acts.
 */
package handlers;

import androidx.preference.Preference;

/**
 * Click handler of the settings' automatic driving detection checkbox (12). The change listener
 * does the work of a click, so the click goes on to the checkbox's own handling.
 */
public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final int kind;

    public PreferenceClickHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
