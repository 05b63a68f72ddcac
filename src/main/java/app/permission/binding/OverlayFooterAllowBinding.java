/*
 * Binds a screen whose body is the included overlay_footer, driven through the
 * PermissionDialogBinding given to the constructor. On the first pass, and after each
 * invalidateAll, the footer gets fixed values: checked true, a fixed title and the label "Allow".
 * The PermissionState from setVariable is passed on when it is replaced or reports a whole-object
 * change.
 */
package app.permission.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.calvovio.evertrack.R;

import model.PermissionState;

public final class OverlayFooterAllowBinding extends OverlayScreenBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    // bit 0x1: view model changed, bit 0x2: footer changed, bit 0x4: constant texts not yet bound
    public long mDirtyFlags;

    static {
        // The footer include goes into slot 1 under the root in slot 0, and the scroll view is
        // located by id into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"overlay_footer"},
            new int[] {1},
            new int[] {R.layout.overlay_footer});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 2);
    }
    
    public OverlayFooterAllowBinding(DataBindingComponent bindingComponent, View root, PermissionDialogBinding footerBinding) {
        super(bindingComponent, root, footerBinding);
        // Sets bit 4 so the first pass applies the fixed texts and the state.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Only 0x4 is set, but executeBindings masks the state with 0x5, so a full refresh
                // reapplies both the fixed values and the state.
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
        // Slot 0 is the state and slot 1 the footer. For either one, only field id 0 marks a
        // change and returns true.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel(fieldId);
            case 1 :
                if (fieldId == 0) {
                    synchronized(this) {
                            // Neither mask in executeBindings selects 0x2. It only makes
                            // hasPendingBindings report work, and the next pass then just runs the
                            // footer's own bindings.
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
            mDirtyFlags = 0;
        }
        PermissionState viewModel = this.viewModel;


        // 0x5 means the state changed or a full refresh is pending. The footer receives the state
        // even when it is null.
        if ((dirtyFlags & 0x5L) != 0) {

            this.footerBinding.setViewModel(viewModel);
        }
        // Fixed values are written only after invalidateAll, so state changes leave them as they
        // are.
        if ((dirtyFlags & 0x4L) != 0) {

            this.footerBinding.setChecked(Boolean.TRUE);
            this.footerBinding.setTitle("You must set it for proper operation!");
            this.footerBinding.setViewModelLabel("Allow");
        }
        // Runs the footer's pending work after the new values are set, so they appear in this
        // pass.
        executeBindingsOn(footerBinding);
    }

}
