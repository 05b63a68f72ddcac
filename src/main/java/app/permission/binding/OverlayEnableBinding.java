/*
 * Drives a single-button permission screen from a PermissionState: granted gives "Done" with the
 * green background, and not granted gives "Enable" with the orange one. The same state also goes
 * to an included header binding. Setting the state and its change notifications only set dirty
 * bits and request a rebind, and executeBindings then applies the pending changes together. The
 * button's click is routed to onClick through mCallback8.
 */
package app.permission.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.calvovio.evertrack.R;

import androidx.appcompat.content.res.AppCompatResources;
import issue.PermissionCheckFunction;
import listener.BindingClickListener;
import listener.ClickHandler;
import model.PermissionState;

public final class OverlayEnableBinding extends PermissionBaseBinding implements ClickHandler {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    // bit 0x1: view model changed, bit 0x2: listeners not yet bound
    public long mDirtyFlags = -1L;
    public final OverlayHeaderBinding mboundView01;
    public final Button mboundView1;
    public final BindingClickListener mCallback8;

    static {
        // Slot tables: the header include sits in slot 2 below the root in slot 0, and the scroll
        // view is taken by id into slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"overlay_header"},
            new int[] {2},
            new int[] {R.layout.overlay_header});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 3);
    }
    
    /**
     * invalidateAll is called last, so the first pass sees 0x2 instead of the initial -1 and binds
     * both the state and the click listener.
     */
    public OverlayEnableBinding(View root, DataBindingComponent bindingComponent) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        final ScrollView boundView2 = (ScrollView) bindings[3];
        this.mboundView01 = (OverlayHeaderBinding) bindings[2];
        setContainedBinding(this.mboundView01);
        ((RelativeLayout) bindings[0]).setTag(null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Plain assignment: 0x2 alone drives every step in executeBindings, because the
                // state mask 0x3 includes it.
                mDirtyFlags = 0x2L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            PermissionState ViewModel = (PermissionState) variable;
            // Re-registers observation on slot 0 for the new state, which onFieldChange case 0
            // relies on.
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
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((PermissionState) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(PermissionState ViewModel, int fieldId) {
        // Only field id 0, the whole-object change, counts. Other ids return false and leave the
        // flags as they are.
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
        this.mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under one lock keeps a concurrent change from being
            // cleared before it is bound.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String buttonText = null;
        Drawable buttonBackground = null;
        boolean viewModelGranted = false;
        PermissionState viewModel = this.viewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // When no state is set, granted stays false, which gives "Enable" and the orange
                // drawable.
                if (viewModel != null) {
                    // read viewModel.granted
                    viewModelGranted = viewModel.granted;
                }


                if((dirtyFlags & 0x3L) != 0) {
                    if(viewModelGranted) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }
                // read viewModel.granted ? "Done" : "Enable"
                buttonText = ((viewModelGranted) ? ("Done") : ("Enable"));


                if (viewModelGranted) {
                    buttonBackground = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.bg_green_button);
                }
                else {
                    buttonBackground = AppCompatResources.getDrawable(mboundView1.getContext(), R.drawable.bg_orange_button);
                }
        }
        // The header is given the state before its own bindings are run by executeBindingsOn at
        // the end.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView01.setViewModel(viewModel);
            ViewBindingAdapter.setBackground(this.mboundView1, buttonBackground);
            TextViewBindingAdapter.setText(this.mboundView1, buttonText);
        }
        // The listener is set only when a full refresh has set 0x2.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback8);
        }
        executeBindingsOn(mboundView01);
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId) {
        // localize variables for thread safety
        PermissionState viewModel = this.viewModel;
        // A null state or null checkFunction is skipped. Otherwise checkFunction is called with
        // false, and sourceId is not used.
        if (viewModel != null) {
            PermissionCheckFunction viewModelLauncher = viewModel.checkFunction;
            if (viewModelLauncher != null) {
                viewModelLauncher.invoke(Boolean.FALSE);
            }
            }
    }

}
