/*
 * Acts only when the finger lifts and never consumes the touch, so the field still gets focus and
 * its own handling.
 */
package app.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * The e-mail field of a registration form (kind 1 business, 2 personal): the device's accounts
 * become its suggestions, and while it is empty a touch offers the account picker, whose answer
 * comes back to the form's onActivityResult with request code 1.
 */
public final class FieldTouchListener implements View.OnTouchListener {

    public final Fragment fragment;
    public final int kind;

    public FieldTouchListener(Fragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Kind 1 means the business form and every other kind is treated as the personal one. The
        // cast fails if the fragment is not of that type.
        List<String> suggestions = kind == 1 ? ((BusinessRegistrationFragment) fragment).emailSuggestions
                : ((PersonalRegistrationFragment) fragment).emailSuggestions;
        // The list is filled only while empty, so the accounts are read once per list, not on
        // every touch.
        if (suggestions.isEmpty()) {
            for (Account account : AccountManager.get(view.getContext()).getAccounts()) {
                suggestions.add(account.name);
            }
        }
        if (((AutoCompleteTextView) view).getText().length() == 0) {
            // All picker filters are null, so every account type is offered.
            fragment.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, null, null, null, null, null), 1);
        }
        return false;
    }
}
