/*
 * Drives the header of a permission screen. It binds a PermissionState to an included
 * overlay_header and styles enableButton from the state's granted flag: green with "Done" when
 * granted, orange with "Allow all the time" otherwise. A tap goes through clickListener to
 * onClick, which calls the state's checkFunction with false. Setters and change callbacks mark
 * bits in dirtyFlags, and executeBindings snapshots and clears them, applies the changes and then
 * runs the header's pending bindings.
 */
package app.permission.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.calvovio.evertrack.R;

import issue.PermissionCheckFunction;
import listener.BindingClickListener;
import listener.ClickHandler;
import model.PermissionState;
import androidx.appcompat.content.res.AppCompatResources;

public final class LocationHeaderBinding extends PermissionBaseBinding implements ClickHandler {
    /**
     * Bit 1 marks a new or changed view model and bit 2 a full refresh that also attaches the
     * click listener. The constructor's -1 is replaced at once by invalidateAll.
     */
    public long dirtyFlags;
    public final BindingClickListener clickListener;
    @NonNull
    public final Button enableButton;
    @NonNull
    public final OverlayHeaderBinding headerBinding;
    public static final IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_IDS;

    public LocationHeaderBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1L;
        // Four slots: 0 is the root, 1 the button, 2 the included header, 3 the scroll view.
        Object[] bindings = mapBindings(bindingComponent, root, 4, INCLUDES, VIEW_IDS);
        ScrollView scrollView = (ScrollView)bindings[3];
        this.headerBinding = (OverlayHeaderBinding)bindings[2];
        this.setContainedBinding(this.headerBinding);
        ((RelativeLayout)bindings[0]).setTag(null);
        this.enableButton = (Button)bindings[1];
        this.enableButton.setTag(null);
        this.setRootTag(root);
        this.clickListener = new BindingClickListener(this, 1);
        this.invalidateAll();
    }

    /**
     * Does nothing when there is no view model or it has no checkFunction. Otherwise each tap
     * calls checkFunction with false, whatever clickId is.
     */
    @Override
    public final void onClick(int clickId) {
        PermissionState viewModel = this.viewModel;
        if (viewModel != null) {
            PermissionCheckFunction checker = viewModel.checkFunction;
            if (checker != null) {
                checker.invoke(false);
            }
        }

    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        PermissionState state = this.viewModel;
        Drawable background = null;
        boolean complete = false;
        String buttonLbl = "";
        // Mask 3 covers bits 1 and 2, so the button style is recomputed on a view-model change and
        // on a full refresh. A null state counts as not granted.
        long _dirty = dirtyFlags & 3L;
        if (_dirty != 0L) {
            complete = false;
            if (state != null) {
                complete = state.granted;
            }

            if (_dirty != 0L) {
                dirtyFlags |= complete ? 40L : 20L;
            }

            // Example: granted true gives bg_green_button and "Done"; granted false or a null
            // state gives bg_orange_button and "Allow all the time".
            if (complete) {
                background = AppCompatResources.getDrawable(this.enableButton.getContext(), R.drawable.bg_green_button);
                buttonLbl = "Done";
            } else {
                background = AppCompatResources.getDrawable(this.enableButton.getContext(), R.drawable.bg_orange_button);
                buttonLbl = "Allow all the time";
            }
        }

        // Header view model, background and label share one mask, so the button's color and text
        // always come from the same state.
        if ((3L & dirtyFlags) != 0L) {
            this.headerBinding.setViewModel(state);
            ViewBindingAdapter.setBackground(this.enableButton, background);
            TextViewBindingAdapter.setText(this.enableButton, buttonLbl);
        }

        // Only bit 2 attaches the listener. A later view-model change (bits = 1) restyles the
        // button without touching the listener, which reads viewModel at tap time.
        if ((dirtyFlags & 2L) != 0L) {
            this.enableButton.setOnClickListener(this.clickListener);
        }

        executeBindingsOn(this.headerBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        if (this.headerBinding.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Overwrites pending bits rather than adding to them. That is enough because bit 2
            // lies inside mask 3 and reapplies everything.
            this.dirtyFlags = 2L;
        }

        this.headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean updated = true;
        if (6 == variableId) {
            PermissionState viewModel = (PermissionState) variable;
            this.updateRegistration(0, viewModel);
            this.viewModel = viewModel;
            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            this.notifyPropertyChanged(6);
            super.requestRebind();
        } else {
            updated = false;
        }

        return updated;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the registered view model, with field id 0 marks anything dirty.
        // Other ids return false and leave the bits unchanged.
        if (localFieldId != 0) {
            return false;
        } else {
            switch(fieldId) {
                case 0:
                    synchronized(this) {
                        this.dirtyFlags |= 1L;
                    }

                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    static {
        // Four slots: the overlay_header include under the root goes to slot 2 and scrollView to
        // slot 3.
        INCLUDES = new IncludedLayouts(4);
        INCLUDES.setIncludes(0, new String[]{"overlay_header"}, new int[]{2}, new int[]{R.layout.overlay_header});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.scrollView, 3);
    }
}
