/*
 * Binds an included permission footer to a PermissionState and to constant footer texts, with
 * dirtyFlags as the record of work still to do. setVariable and onFieldChange only set bits and
 * request a rebind. executeBindings reads and zeroes the bits in one locked step, then applies
 * just the parts they select. Invalidation, lifecycle and pending checks are all passed on to the
 * footer given to the constructor.
 */
package app.permission.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.calvovio.evertrack.R;
import model.PermissionState;

public final  class OverlayFooterScreenBinding extends OverlayScreenBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    public long dirtyFlags;

    static {
        // Include table: at layout index 0 the overlay_footer layout occupies binding slot 1, and
        // the view with id scrollView is placed at slot 2, out of 3 slots.
        INCLUDES = new IncludedLayouts(3);
        String[] includes = new String[]{"overlay_footer"};
        int[] includeIds = new int[]{1};
        int[] layouts = new int[]{R.layout.overlay_footer};
        OverlayFooterScreenBinding.INCLUDES.setIncludes(0, includes, includeIds, layouts);
        VIEWS_WITH_IDS = new SparseIntArray();
        OverlayFooterScreenBinding.VIEWS_WITH_IDS.put(R.id.scrollView, 2);
    }

    public OverlayFooterScreenBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull PermissionDialogBinding footerBinding) {
        super(bindingComponent, root, footerBinding);
        // Sets bit 4 so the first pass applies the fixed texts and the state.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The copy is taken and zeroed inside the lock, so a bit set during the rest of this
            // pass survives for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        PermissionState viewModel = this.viewModel;
        if ((dirtyFlags & 5L) != 0L) {
            this.footerBinding.setViewModel(viewModel);
        }
        // Bit 4 is set only by invalidateAll, so the checked state, title and label are written on
        // the first pass and after each full refresh, not on model changes.
        if ((dirtyFlags & 4L) != 0L) {
            this.footerBinding.setChecked(true);
            this.footerBinding.setTitle("You must set it for proper operation!");
            this.footerBinding.setViewModelLabel("Allow");
        }
        ViewDataBinding.executeBindingsOn(this.footerBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any own bit, or pending work in the footer, counts as pending.
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (this.footerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        this.footerBinding.invalidateAll();
        this.requestRebind();
    }

    public final boolean updateDirtyFlag(int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Field id 0 is the only id that marks the model dirty; a true result lets the
            // framework schedule a rebind.
            this.dirtyFlags |= 1L;
            return true;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                if (fieldId == 0) {
                    return this.updateDirtyFlag(fieldId);
                }
                return false;
            case 1:
                // A field-0 change on local slot 1 sets bit 2.
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                        return true;
                    }
                }
                return false;
        }
        return false;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included footer observes with the same lifecycle owner as this screen.
        this.footerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (6 != variableId) {
            return false;
        }
        this.updateRegistration(0, (PermissionState)variable);
        this.viewModel = (PermissionState)variable;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(6);
        super.requestRebind();
        return true;
    }

}
