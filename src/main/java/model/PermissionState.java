/*
 * A mutable set of public fields that data binding reads for one issue page: flags for the button
 * state and the visible parts, a label, and the callbacks for the page's buttons and switch. The
 * fields raise no change events of their own, so a page sets several of them and then refreshes
 * them together.
 */
package model;

import android.widget.CompoundButton;

import androidx.databinding.BaseObservable;

import issue.PermissionCheckFunction;

/**
 * The view model of the issue pages (app.permission.binding). The screens rebind on
 * notifyChange().
 */
public class PermissionState extends BaseObservable {
    /** The issue is resolved: the button turns green and reads "Done". */
    public boolean granted;
    /** Alert variant: header with back arrow and the page's own button; the footer is hidden. */
    public boolean showHeader;
    public String label;
    /** The footer's Skip button. */
    public boolean showNegativeButton;
    /** Runs with true to accept (request the permission), false or null to open the settings. */
    public PermissionCheckFunction checkFunction;
    public Runnable backAction;
    public Runnable negativeAction;
    public CompoundButton.OnCheckedChangeListener checkedListener;
    public boolean enabled;
    /** Set once the user acted on the page. */
    public boolean isChanged;
}
