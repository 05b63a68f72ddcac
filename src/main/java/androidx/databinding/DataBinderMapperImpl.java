/*
 * Maps the issue and overlay layouts to their binding classes for the data-binding runtime.
 * getLayoutId turns a root view's tag into a layout id by finding the name in NAMES and returning
 * the LAYOUTS entry at the same index. getDataBinder then builds the binding for that id. Most
 * layouts get a binding built straight from the view, while the four footer-only login screens
 * first map their included footer and pass it to their constructor. Unknown layouts yield null and
 * unknown tags yield 0.
 */
package androidx.databinding;

import android.view.View;

import com.calvovio.evertrack.R;

import app.permission.binding.ConsentScreenBinding;
import app.permission.binding.LocationFooterBinding;
import app.permission.binding.OverlayAllowBinding;
import app.permission.binding.OverlayEnableBinding;
import app.permission.binding.OverlayFooterBinding;
import app.permission.binding.OverlayFooterDisabledBinding;
import app.permission.binding.OverlayFooterPreciseBinding;
import app.permission.binding.OverlayHeaderBinding;
import app.permission.binding.OverlayScreenBinding;
import app.permission.binding.IssueEnableFooterBinding;
import app.permission.binding.PermissionAutoRevokeBindingImpl;
import app.permission.binding.PermissionDialogBinding;
import app.permission.binding.PermissionFooterTextBinding;
import app.permission.binding.PermissionFullBinding;
import app.permission.binding.PermissionHeaderBinding;
import app.permission.binding.SettingsScreenBinding;

/**
 * What the data-binding compiler would generate: the binding class of each layout of the issue
 * pages, which DataBindingUtil loads by this name.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Index-aligned with LAYOUTS: entry i of each names the same layout. getDataBinder relies on
     * indices 11 to 14 being the four footer-only login screens, so reordering or inserting
     * entries here changes which layouts get a footer mapped.
     */
    private static final String[] NAMES = {"overlay_header", "overlay_footer", "issue_allow", "issue_enable",
            "issue_background", "issue_battery", "issue_enable_footer", "issue_consent", "issue_auto_reset",
            "issue_activity_errors", "issue_background_login", "issue_location_login", "issue_precise_login",
            "issue_settings_login", "issue_allow_login"};
    private static final int[] LAYOUTS = {R.layout.overlay_header, R.layout.overlay_footer, R.layout.issue_allow,
            R.layout.issue_enable, R.layout.issue_background, R.layout.issue_battery, R.layout.issue_enable_footer,
            R.layout.issue_consent, R.layout.issue_auto_reset, R.layout.issue_activity_errors,
            R.layout.issue_background_login, R.layout.issue_location_login, R.layout.issue_precise_login,
            R.layout.issue_settings_login, R.layout.issue_allow_login};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.overlay_header) return new OverlayHeaderBinding(view, component);
        if (layoutId == R.layout.overlay_footer) return new PermissionDialogBinding(view, component);
        if (layoutId == R.layout.issue_allow) return new OverlayAllowBinding(view, component);
        if (layoutId == R.layout.issue_enable) return new OverlayEnableBinding(view, component);
        if (layoutId == R.layout.issue_background) return new PermissionHeaderBinding(view, component);
        if (layoutId == R.layout.issue_battery) return new PermissionFullBinding(view, component);
        if (layoutId == R.layout.issue_enable_footer) return new IssueEnableFooterBinding(view, component);
        if (layoutId == R.layout.issue_consent) return new ConsentScreenBinding(view, component);
        if (layoutId == R.layout.issue_auto_reset) return new PermissionAutoRevokeBindingImpl(view, component);
        if (layoutId == R.layout.issue_activity_errors) return new SettingsScreenBinding(view, component);
        if (layoutId == R.layout.issue_background_login) return new PermissionFooterTextBinding(view, component);
        // The footer-only screens take their footer mapped, and leave the root tag to their creator.
        OverlayScreenBinding screen = null;
        PermissionDialogBinding footer = null;
        // Indices 11 to 14 are issue_location_login, issue_precise_login, issue_settings_login and
        // issue_allow_login; every other layout leaves footer null. Slot 1 of the three mapped
        // views, laid out by OverlayFooterBinding's INCLUDES and VIEWS_WITH_IDS, is the included
        // footer's binding.
        for (int i = 11; i < NAMES.length; i++) {
            if (layoutId == LAYOUTS[i]) {
                footer = (PermissionDialogBinding) ViewDataBinding.mapBindings(component, view, 3,
                        OverlayFooterBinding.INCLUDES, OverlayFooterBinding.VIEWS_WITH_IDS)[1];
            }
        }
        if (layoutId == R.layout.issue_location_login) screen = new LocationFooterBinding(component, view, footer);
        if (layoutId == R.layout.issue_precise_login) screen = new OverlayFooterPreciseBinding(component, view, footer);
        if (layoutId == R.layout.issue_settings_login) screen = new OverlayFooterDisabledBinding(component, view, footer);
        if (layoutId == R.layout.issue_allow_login) screen = new OverlayFooterBinding(component, view, footer);
        // screen stays null for any layout id not matched above, so an unknown layout returns null
        // without the view's tag being set.
        if (screen != null) {
            screen.setRootTag(view);
        }
        return screen;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here is bound from several root views, so this always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Root tags have the form layout/<name>_0. For example, layout/issue_consent_0 matches
        // NAMES[7] and returns LAYOUTS[7], R.layout.issue_consent; a tag matching no name falls
        // through to 0.
        for (int i = 0; i < NAMES.length; i++) {
            if (("layout/" + NAMES[i] + "_0").equals(tag)) {
                return LAYOUTS[i];
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // No binding variable id is given a name here, so every id maps to null.
        return null;
    }
}
