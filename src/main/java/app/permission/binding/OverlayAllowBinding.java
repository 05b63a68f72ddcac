/*
 * Binds a permission overlay screen to a PermissionState. The state's granted flag sets the
 * button's text and background, showHeader sets the top padding of the content column, and the
 * same state is passed to the included header binding. setVariable and observer callbacks only set
 * bits in mDirtyFlags and request a rebind. executeBindings later applies just what those bits
 * select and then runs the header's bindings. A button click reaches onClick through mCallback7.
 */
package app.permission.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public final class OverlayAllowBinding extends PermissionBaseBinding implements ClickHandler {

    /**
     * Tells mapBindings to reserve five slots and to place the overlay_header include, in slot 3,
     * under the root view in slot 0.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    // bit 0x1: view model changed, bit 0x2: listeners not yet bound
    public long mDirtyFlags = -1L;
    /**
     * Binding of the included header. It receives the same state, and its pending work counts in
     * hasPendingBindings and runs at the end of executeBindings.
     */
    public final OverlayHeaderBinding mboundView01;
    public final LinearLayout mboundView1;
    public final Button mboundView2;
    public final BindingClickListener mCallback7;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"overlay_header"},
            new int[] {3},
            new int[] {R.layout.overlay_header});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 4);
    }
    
    /**
     * Maps the view tree into slots, keeps the header, column and button, and clears the tags used
     * for the mapping. It then calls invalidateAll, so mDirtyFlags starts at 0x2 rather than -1
     * and the first pass binds both the state and the click listener.
     */
    public OverlayAllowBinding(View root, DataBindingComponent bindingComponent) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        final ScrollView boundView3 = (ScrollView) bindings[4];
        this.mboundView01 = (OverlayHeaderBinding) bindings[3];
        setContainedBinding(this.mboundView01);
        ((RelativeLayout) bindings[0]).setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed. Bit 0x2 is enough on its own, because
                // executeBindings treats 0x1 and 0x2 alike for the state-driven views, so a full
                // refresh also rebinds them.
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
            // Observes the new state in local field slot 0, so its change notifications arrive in
            // onFieldChange with localFieldId 0.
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
        // Field id 0 is the whole-object notification and is the only one that marks the state
        // dirty. Any other id returns false, so it triggers no rebind.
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
        // The flags are read and cleared together under the lock. A bit set by another thread
        // after this point stays in mDirtyFlags for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String buttonText = null;
        Drawable buttonBackground = null;
        boolean viewModelGranted = false;
        float contentPaddingTop = 0.0f;
        boolean viewModelCompact = false;
        PermissionState viewModel = this.viewModel;

        // Either bit recomputes everything. With a null state, granted and showHeader stay false,
        // which gives "Allow", the orange background and the normal padding.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.granted
                    viewModelGranted = viewModel.granted;
                    // read viewModel.showHeader
                    viewModelCompact = viewModel.showHeader;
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
                if((dirtyFlags & 0x3L) != 0) {
                    if (viewModelCompact) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                if (viewModelGranted) {
                    buttonBackground = AppCompatResources.getDrawable(mboundView2.getContext(), R.drawable.bg_green_button);
                }
                else {
                    buttonBackground = AppCompatResources.getDrawable(mboundView2.getContext(), R.drawable.bg_orange_button);
                }
                // read viewModel.granted ? "Done" : "Allow"
                buttonText = ((viewModelGranted) ? ("Done") : ("Allow"));


                // When showHeader is true the padding uses padding_small, and when it is false it
                // uses padding_normal. getDimension returns the value in pixels.
                if(viewModelCompact) {
                        contentPaddingTop = mboundView1.getResources().getDimension(R.dimen.padding_small);
                }
                else {
                        contentPaddingTop = mboundView1.getResources().getDimension(R.dimen.padding_normal);
                }
        }
        // The header is given the state, null included, before its bindings run at the end of this
        // method, so it shows the same state in this pass.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView01.setViewModel(viewModel);
            ViewBindingAdapter.setPaddingTop(this.mboundView1, contentPaddingTop);
            ViewBindingAdapter.setBackground(this.mboundView2, buttonBackground);
            TextViewBindingAdapter.setText(this.mboundView2, buttonText);
        }
        // Only invalidateAll sets 0x2, so the listener is attached on the first pass and after a
        // full refresh, not on every state change.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView2.setOnClickListener(mCallback7);
        }
        executeBindingsOn(mboundView01);
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId) {
        // localize variables for thread safety
        PermissionState viewModel = this.viewModel;
        // Nothing happens if there is no state or no checkFunction. Otherwise checkFunction is
        // always invoked with false, whatever the sourceId.
        if (viewModel != null) {
            PermissionCheckFunction viewModelLauncher = viewModel.checkFunction;
            if (viewModelLauncher != null) {
                viewModelLauncher.invoke(Boolean.FALSE);
            }
            }
    }

}
