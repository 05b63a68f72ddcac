/*
 * Binds a PermissionState into an included footer dialog binding, hides that footer when the state
 * asks to show the header, and sets a fixed title, an "Allow" label and a checked state. Setters
 * and change callbacks set bits in dirtyFlags under a lock and request a rebind. executeBindings
 * snapshots and clears the bits, then applies visibility and view model on bit 1 or 4, the fixed
 * texts on bit 4 alone, and finally runs the footer's own pending bindings.
 */
package app.permission.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.calvovio.evertrack.R;

import model.PermissionState;

public final class PermissionFooterBinding extends OverlayScreenBinding {
    /**
     * Bit 1 is the view model, bit 2 is local field 1, and bit 4 is a full refresh from
     * invalidateAll. All are read and written under the lock on this.
     */
    public long dirtyFlags;
    public static final IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_IDS;

    public PermissionFooterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, PermissionDialogBinding footer) {
        super(bindingComponent, root, footer);
        // Sets bit 4 so the first pass applies the fixed texts and the state.
        invalidateAll();
    }


    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        PermissionState state = viewModel;
        int visibility = View.VISIBLE;
        // Mask 5 is bits 1 and 4, so visibility is recomputed on a view-model change and on a full
        // refresh.
        long _dirty = dirtyFlags & 5L;
        if (_dirty != 0L) {
            // The footer is hidden when showHeader is true; with no state it stays VISIBLE.
            boolean hidden = state != null ? state.showHeader :false;
            if (_dirty != 0L) {
                dirtyFlags |= hidden ? 16L : 8L;
            }

            if (hidden) {
                visibility = View.GONE;
            }
        }

        // Example: setVariable with showHeader true on a fresh binding gives bits 5, so the footer
        // root becomes GONE and the texts are set. A later change to showHeader false gives bits 1
        // and makes it VISIBLE again.
        if ((5L & dirtyFlags) != 0L) {
            this.footerBinding.getRoot().setVisibility(visibility);
            this.footerBinding.setViewModel(state);
        }

        // The fixed texts are written only on a full refresh, since no state feeds them.
        if ((dirtyFlags & 4L) != 0L) {
            this.footerBinding.setChecked(true);
            this.footerBinding.setTitle("You must set it for proper operation!");
            this.footerBinding.setViewModelLabel("Allow");
        }

        executeBindingsOn(this.footerBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        if (this.footerBinding.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Overwrites pending bits with 4. Because 4 lies inside mask 5, the next pass still
            // reapplies the view model and visibility.
            this.dirtyFlags = 4L;
        }

        this.footerBinding.invalidateAll();
        requestRebind();
    }


    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.footerBinding.setLifecycleOwner(lifecycleOwner);
    }

    // Marks the view model as dirty when any of its properties changes.
    public final boolean onViewModelChange(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onViewModelChange(fieldId);
            case 1:
                if (fieldId == 0) {
                    synchronized(this) {
                        this.dirtyFlags |= 2L;
                    }

                    return true;
                }

                return false;
            default:
                return false;
        }
    }

    static {
        // Three slots: 0 is the root, 1 the included overlay_footer, 2 the scrollView.
        INCLUDES = new IncludedLayouts(3);
        INCLUDES.setIncludes(0, new String[]{"overlay_footer"}, new int[]{1}, new int[]{R.layout.overlay_footer});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.scrollView, 2);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean updated = true;
        if(6 == variableId) {
            PermissionState viewModel = (PermissionState) variable;
            this.updateRegistration(0, viewModel);
            // Stored in viewModel from the base class, which executeBindings and the footer read.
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
}
