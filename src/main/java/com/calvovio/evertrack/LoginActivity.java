/*
 * Hosts the login and registration screens in one container under a shared toolbar and switches
 * between them by FragmentType. The screens call back into it to change the toolbar, move to
 * another screen or, once logged in, open the main screen. At start it loads two Roboto fonts for
 * them, with system fallbacks.
 */
package com.calvovio.evertrack;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.BusinessRegistrationFragment;
import app.ui.LoginFragment;
import app.ui.PersonalRegistrationFragment;
import app.ui.RegistrationTermsFragment;
import app.ui.RegistrationTypeFragment;
import app.ui.RegistrationVerifyFragment;

import com.calvovio.evertrack.config.FragmentType;
import com.calvovio.evertrack.mainscreen.MainScreenActivity;

/**
 * Hosts the login and sign-up screens under one toolbar. The login screen is the root; every
 * other screen goes on the back stack.
 */
public class LoginActivity extends AppCompatActivity {

    public Typeface typeface;
    public Typeface primaryTypeface;
    public Typeface secondaryTypeface;
    public Toolbar toolbar;
    /** Set by the auto-login after a sign-up: the main screen then opens with its drawer open. */
    public boolean isFirstLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // If a font file is missing or unreadable, the system fonts are used so the screens still
        // render.
        try {
            typeface = secondaryTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            primaryTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        } catch (Exception e) {
            typeface = secondaryTypeface = Typeface.DEFAULT;
            primaryTypeface = Typeface.DEFAULT_BOLD;
        }
        // Runs only on a fresh start. After a recreation the fragment manager restores the shown
        // screen and its back stack, and adding the login screen again would stack a second copy.
        if (savedInstanceState == null) {
            showFragment(createFragment(FragmentType.LOGIN_FRAGMENT, new Bundle()), FragmentType.LOGIN_FRAGMENT);
        }
    }

    /** Makes the screen of the given type; it always gets an arguments bundle. */
    public static Fragment createFragment(FragmentType type, Bundle arguments) {
        Fragment fragment;
        switch (type) {
            case REGISTRATION_TYPE_SELECT_FRAGMENT:
                fragment = new RegistrationTypeFragment();
                break;
            case REGISTRATION_PERSONAL_FRAGMENT:
                fragment = new PersonalRegistrationFragment();
                break;
            case REGISTRATION_BUSINESS_FRAGMENT:
                fragment = new BusinessRegistrationFragment();
                break;
            case REGISTRATION_TERMS_FRAGMENT:
                fragment = new RegistrationTermsFragment();
                break;
            case REGISTRATION_VERIFY_FRAGMENT:
                fragment = new RegistrationVerifyFragment();
                break;
            case LOGIN_FRAGMENT:
                fragment = new LoginFragment();
                break;
            default:
                throw new IllegalArgumentException("No screen for " + type);
        }
        // Every screen gets a bundle, even when null is passed, so it can read its arguments
        // without a null check.
        fragment.setArguments(arguments != null ? arguments : new Bundle());
        return fragment;
    }

    public static Fragment newFragment(FragmentType type, Bundle arguments) {
        return createFragment(type, arguments);
    }

    public void showFragment(Fragment fragment, FragmentType type) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.loginFragmentSpace, fragment, type.name());
        // Login is the root and never goes on the back stack, so back from it leaves the activity;
        // every other screen returns to the one before it.
        if (type != FragmentType.LOGIN_FRAGMENT) {
            transaction.addToBackStack(type.name());
        }
        // Allows the commit after onSaveInstanceState, such as from a late server answer, at the
        // risk that this change is not restored.
        transaction.commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment, FragmentType type) {
        showFragment(fragment, type);
    }

    public void clearBackStack() {
        // Pops every entry, including the first, leaving the root login screen in the container.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Opens the main screen for the user who just logged in and closes the login screens. */
    public void openMainScreen() {
        Intent intent = new Intent(this, MainScreenActivity.class);
        // Both extras go to MainScreenActivity; isFirstLogin is true only if a sign-up set it
        // before this call.
        intent.putExtra("comesFromLoginScreen", true);
        intent.putExtra("isFirstLogin", isFirstLogin);
        startActivity(intent);
        // Finishing means back from the main screen does not return to the login screens.
        finish();
    }

    public void resetToolbar() {
        setActionBarVisible(true);
        setActionBarLogo(null);
    }

    public void setToolbarTitle(CharSequence title) {
        // A null title shows the app name instead of leaving the old title.
        getSupportActionBar().setTitle(title != null ? title : getString(R.string.app_name));
    }

    public void setToolbarSubtitle(CharSequence subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    public void setActionBarTitle(String title) {
        setToolbarTitle(title);
    }

    public void setActionBarSubtitle(CharSequence subtitle) {
        setToolbarSubtitle(subtitle);
    }

    public void setBackButtonVisible(boolean visible) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
    }

    public void setActionBarVisible(boolean visible) {
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    public void showActionBar() {
        setActionBarVisible(true);
    }

    public void setActionBarLogo(Drawable logo) {
        getSupportActionBar().setLogo(logo);
    }

    /** The login screens show no tabs, so there is nothing to hide. */
    public void hideTabs() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes back one screen; returning true marks the navigation as handled.
        getSupportFragmentManager().popBackStack();
        return true;
    }
}
