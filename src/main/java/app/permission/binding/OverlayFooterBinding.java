/*
 * Pushes a PermissionState and fixed footer texts into the included footerBinding, using
 * dirtyFlags to record what changed between passes. Setters and observer callbacks only set bits
 * under the instance lock and request a rebind. executeBindings later takes the bits, clears them
 * and applies them. Bit 1 marks a model change, bit 2 a change on local slot 1, and bit 4 a full
 * refresh.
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

public final class OverlayFooterBinding extends OverlayScreenBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    public long dirtyFlags;

    static {
        INCLUDES = new IncludedLayouts(3);
        String[] includes = new String[]{"overlay_footer"};
        int[] includeIds = new int[]{1};
        int[] layouts = new int[]{R.layout.overlay_footer};
        OverlayFooterBinding.INCLUDES.setIncludes(0, includes, includeIds, layouts);
        VIEWS_WITH_IDS = new SparseIntArray();
        OverlayFooterBinding.VIEWS_WITH_IDS.put(R.id.scrollView, 2);
    }

    public OverlayFooterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @NonNull PermissionDialogBinding footerBinding) {
        super(bindingComponent, root, footerBinding);
        // Sets bit 4 so the first pass applies the fixed texts and the state.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        PermissionState viewModel = this.viewModel;
        // Mask 5 is bit 1 or bit 4. After the constructor the flags are 4, so the model and the
        // texts below are both applied. After setVariable alone they are 1, so 1 & 5 pushes the
        // model while 1 & 4 = 0 skips the texts.
        if ((dirtyFlags & 5L) != 0L) {
            this.footerBinding.setViewModel(viewModel);
        }
        if ((dirtyFlags & 4L) != 0L) {
            this.footerBinding.setChecked(true);
            this.footerBinding.setTitle("You must set it for proper operation!");
            this.footerBinding.setViewModelLabel("Allow");
        }
        // Runs the footer's pending bindings inside this pass, so the values just set reach its
        // views now.
        ViewDataBinding.executeBindingsOn(this.footerBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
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
            // Assigns rather than ORs, so earlier bits are dropped; bit 4 already covers the model
            // through mask 5.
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
        this.footerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 6 is handled. Null is stored as the model, but an object of another
        // type fails the cast.
        if (6 != variableId) {
            return false;
        }
        // Registering on slot 0 makes later property changes on the model arrive in onFieldChange
        // with localFieldId 0.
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
