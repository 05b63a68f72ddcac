/*
 * Data binding for a screen with an included overlay header and one enable button. setVariable
 * stores the PermissionState view model and sets bit 1, invalidateAll sets bit 2, and
 * onFieldChange sets bit 1 again when the view model reports field 0. Each of these paths asks for
 * a rebind, and executeBindings later reads and clears the bits. The view model is passed on to
 * the header binding, whose own bindings run at the end of every pass. Clicks go through
 * clickListener back to onClick, which calls the view model's check function.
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

/**
 * Binds an enable screen under the overlay header: the enable button's colour and label follow
 * the view model's granted flag, and a click runs its check function. Dirty bits: 1 means the
 * view model or its field 0 changed, 2 means a full rebind.
 */
public final class EnableHeaderBinding extends PermissionBaseBinding implements ClickHandler {
    /**
     * Pending rebind bits, read and written only inside synchronized(this) blocks.
     */
    public long dirtyFlags;
    /**
     * Built once here and attached to the button on every full rebind.
     */
    public final BindingClickListener clickListener;
    @NonNull
    public final Button enableButton;
    @NonNull
    public final OverlayHeaderBinding headerBinding;
    public static final IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_IDS;

    public EnableHeaderBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        super(bindingComponent, root,1);
        // Placeholder only; invalidateAll at the end of this constructor overwrites it with 2.
        this.dirtyFlags = -1L;
        // Slots: 0 root layout, 1 enable button, 2 included header, 3 scroll view, matching
        // INCLUDES and VIEW_IDS below.
        Object[] bindings = mapBindings(bindingComponent, root,4, INCLUDES, VIEW_IDS);
        ScrollView scrollView = (ScrollView) bindings[3];
        this.headerBinding = (OverlayHeaderBinding) bindings[2];
        this.setContainedBinding(this.headerBinding);
        ((RelativeLayout) bindings[0]).setTag(null);
        this.enableButton = (Button) bindings[1];
        this.enableButton.setTag(null);
        this.setRootTag(root);
        // onClick does not read the id given here, so every click of the button takes the same
        // path.
        this.clickListener = new BindingClickListener(this,1);
        this.invalidateAll();
    }

    @Override
    public final void onClick(int clickId) {
        // A missing view model or check function makes the click a no-op.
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
        // Snapshot and clear under the lock, so a change arriving while binding runs sets bits for
        // the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        PermissionState state = viewModel;
        String buttonLbl = "";
        Drawable background = null;
        // Bits 1 and 2 both lead to recomputing. If neither is set, nothing below touches the
        // header's view model or the button, though the header still runs its own pending
        // bindings.
        long _dirty = dirtyFlags & 3L;
        boolean complete;
        if (_dirty != 0L) {
            // A null view model counts as not complete, giving the orange button labelled
            // "Enable".
            complete = state != null ? state.granted : false;
            if (_dirty != 0L) {
                // 40 is 8|32 and 20 is 4|16; neither touches bit 1 or 2, so the checks below take
                // the same branch either way.
                dirtyFlags |= complete ? 40L : 20L;
            }

            // Example: a view model with granted true gives the green background and "Done";
            // granted false gives the orange background and "Enable".
            buttonLbl = complete ? "Done" : "Enable";
            background = complete ? AppCompatResources.getDrawable(this.enableButton.getContext(), R.drawable.bg_green_button) : AppCompatResources.getDrawable(this.enableButton.getContext(),R.drawable.bg_orange_button);
        }

        if ((3L & dirtyFlags) != 0L) {
            // The header gets the same view model, so it may receive null here as well.
            this.headerBinding.setViewModel(state);
            ViewBindingAdapter.setBackground(this.enableButton, background);
            TextViewBindingAdapter.setText(this.enableButton, buttonLbl);
        }

        // The listener reads the view model at click time, so it is attached only on a full
        // rebind, not on each view model change.
        if ((dirtyFlags & 2L) != 0L) {
            this.enableButton.setOnClickListener(this.clickListener);
        }

        // Runs the header's pending bindings on every pass, including passes where only the
        // header's own bits were set.
        executeBindingsOn(this.headerBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in the included header counts too, so true is reported until both bindings
        // are settled.
        if (this.headerBinding.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigned, not ORed: bit 2 alone still passes the mask of 3, so every value is
            // re-applied.
            this.dirtyFlags = 2L;
        }

        // Invalidating the header as well keeps a full rebind from leaving the header's values
        // stale.
        this.headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean updated = true;
        // Only variable id 6 is accepted; any other id returns false.
        if(6 == variableId) {
            PermissionState viewModel = (PermissionState) variable;
            // Registers the view model as local field 0, so its changes arrive in onFieldChange.
            this.updateRegistration(0, viewModel);
            this.viewModel = viewModel;
            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            // notifyPropertyChanged lets observers of variable 6 react, and requestRebind
            // schedules the next executeBindings pass.
            this.notifyPropertyChanged(6);
            super.requestRebind();
        } else {
            updated = false;
        }

        return updated;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the view model, local field 0, is observed. Returning true marks the change as
        // handled and schedules a rebind, while false leads to no rebind.
        if(localFieldId != 0) {
            return false;
        } else {
            switch(fieldId) {
                // Only field id 0 sets bit 1; any other field id is ignored.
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
        // Passes the owner to the header too, so anything the header observes follows the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    static {
        // Four slots in all. Slot 2 takes the overlay_header layout included directly under the
        // root (index 0), and the scroll view is found by its id and put into slot 3.
        INCLUDES = new IncludedLayouts(4);
        INCLUDES.setIncludes(0, new String[]{"overlay_header"}, new int[]{2}, new int[]{R.layout.overlay_header});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.scrollView, 3);
    }
}
