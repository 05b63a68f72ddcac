/*
 * Binds a screen made of the included overlay_footer through the PermissionDialogBinding passed
 * in. A full refresh writes fixed values into the footer: checked false, a fixed title and the
 * label "Allow". The PermissionState from setVariable is forwarded whenever it is replaced or
 * reports a whole-object change. Dirty bits collect these events until executeBindings applies
 * them and then runs the footer's own bindings.
 */
package app.permission.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.calvovio.evertrack.R;

import model.PermissionState;

public final class OverlayFooterDisabledBinding extends OverlayScreenBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    // bit 0x1: view model changed, bit 0x2: footer changed, bit 0x4: constant texts not yet bound
    public long mDirtyFlags;

    static {
        // Three slots: the root in slot 0, the footer include in slot 1, and the scroll view found
        // by id in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"overlay_footer"},
            new int[] {1},
            new int[] {R.layout.overlay_footer});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 2);
    }
    
    public OverlayFooterDisabledBinding(DataBindingComponent bindingComponent, View root, PermissionDialogBinding footerBinding) {
        super(bindingComponent, root, footerBinding);
        // Sets bit 4 so the first pass applies the fixed texts and the state.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Setting 0x4 alone is enough, because the 0x5 mask in executeBindings then
                // forwards the state as well as the fixed values.
                mDirtyFlags = 0x4L;
        }
        footerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (footerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            PermissionState ViewModel = (PermissionState) variable;
            updateRegistration(0, ViewModel);
            this.viewModel = ViewModel;
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(6);
            super.requestRebind();
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the state and slot 1 the footer. Only field id 0 counts for either, and any
        // other slot or id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel(fieldId);
            case 1 :
                if (fieldId == 0) {
                    synchronized(this) {
                            // This bit has no step of its own in executeBindings. It keeps
                            // hasPendingBindings true until a pass runs the footer's bindings.
                            mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }
    public final boolean onChangeViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.footerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are cleared in the same locked step they are read, so a later change
            // survives for the next pass.
            mDirtyFlags = 0;
        }
        PermissionState viewModel = this.viewModel;


        if ((dirtyFlags & 0x5L) != 0) {

            this.footerBinding.setViewModel(viewModel);
        }
        // The fixed values are applied only after a full refresh. Checked is false here, and the
        // title and label match the other footer screens.
        if ((dirtyFlags & 0x4L) != 0) {

            this.footerBinding.setChecked(Boolean.FALSE);
            this.footerBinding.setTitle("You must set it for proper operation!");
            this.footerBinding.setViewModelLabel("Allow");
        }
        executeBindingsOn(footerBinding);
    }

}
