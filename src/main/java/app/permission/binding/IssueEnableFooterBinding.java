/*
 * Binds the full overlay screen: a header and a footer included from their own layouts, a content
 * column and an enable button. setVariable stores the PermissionState view model as local field 1
 * and sets bit 2, invalidateAll sets bit 4, and a change reported by local field 0 sets bit 1.
 * Each of these requests a rebind. executeBindings then clears the bits, applies the view model's
 * showHeader and granted values to the footer, button and padding, and finally runs the header's
 * and footer's own bindings.
 */
package app.permission.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * Full overlay screen with included header and footer. The hidden flag swaps the footer for the
 * enable button and tightens the top padding; complete picks the button colour and label. Dirty
 * bits: 1 local field 0, 2 view model, 4 full rebind.
 */
public final class IssueEnableFooterBinding extends OverlayScreenBinding implements ClickHandler {
    /**
     * Pending rebind bits, touched only inside synchronized(this) blocks.
     */
    public long dirtyFlags;
    public final BindingClickListener clickListener;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final OverlayHeaderBinding headerBinding;
    @NonNull
    public final Button enableButton;

    public static final IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_IDS;

    public IssueEnableFooterBinding(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Slots: 0 root, 1 content layout, 2 enable button, 3 header, 4 footer, 5 scroll view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, INCLUDES, VIEW_IDS));
    }

    // The footer binding is mapped before the base constructor needs it.
    private IssueEnableFooterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The base class keeps this as footerBinding, which every method below reads.
        super(bindingComponent, root, (PermissionDialogBinding) bindings[4]);
        this.dirtyFlags = -1L;
        // The scroll view is only mapped; no field keeps it.
        ScrollView scrollView = (ScrollView)bindings[5];
        // Marks the footer as contained in this binding, so its rebind requests go through this
        // one.
        this.setContainedBinding(this.footerBinding);
        this.headerBinding = (OverlayHeaderBinding)bindings[3];
        this.setContainedBinding(this.headerBinding);
        ((RelativeLayout)bindings[0]).setTag(null);
        this.contentLayout = (LinearLayout)bindings[1];
        this.contentLayout.setTag(null);
        this.enableButton = (Button)bindings[2];
        this.enableButton.setTag(null);
        this.setRootTag(root);
        // onClick does not read the id 1 given here, so any click of the button runs the same
        // check.
        this.clickListener = new BindingClickListener(this, 1);
        this.invalidateAll();
    }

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
        int footerRootVisibility = View.VISIBLE;
        boolean complete = false;
        Drawable background = null;
        float contentLayoutPaddingTop = 0.0F;
        int buttonVisibility = View.VISIBLE;
        String btnLabel = "";
        // Mask 6 is set when the view model changed or a full rebind is pending; bit 1 alone
        // re-applies none of these values.
        long _dirty = dirtyFlags & 6L;
        if (_dirty != 0L) {
            // Example: showHeader true with granted false gives a GONE footer, a VISIBLE orange
            // "Enable" button and padding_small on top. showHeader false with granted true gives
            // the footer, padding_normal and a green "Done" button that stays GONE, so granted
            // only shows while the button is visible.
            boolean hidden = false;
            complete = false;
            // A null view model counts as neither complete nor hidden: footer shown, button gone,
            // normal padding.
            if (state != null) {
                complete = state.granted;
                hidden = state.showHeader;
            }

            if (_dirty != 0L) {
                // 272 is 16|256 and 136 is 8|128. Like 5184 (64|1024|4096) and 2592 (32|512|2048)
                // below, they touch none of bits 1, 2 or 4, so they change no later check.
                dirtyFlags |= complete ? 272L : 136L;
            }

            // Always true here, since this block is entered only when mask 6 is set.
            if ((dirtyFlags & 6L) != 0L) {
                dirtyFlags |= hidden ? 5184L : 2592L;
            }

            if (complete) {
                background = AppCompatResources.getDrawable(this.enableButton.getContext(), R.drawable.bg_green_button);
                btnLabel = "Done";
            } else {
                background = AppCompatResources.getDrawable(this.enableButton.getContext(),R.drawable.bg_orange_button);
                btnLabel = "Enable";
            }

            footerRootVisibility = hidden ? View.GONE : View.VISIBLE;
            // Exactly one of the footer and the enable button is visible at a time.
            buttonVisibility = hidden ? View.VISIBLE : View.GONE;
            // getDimension resolves the dimension resource to pixels against contentLayout's
            // resources.
            contentLayoutPaddingTop = hidden 
                    ? this.contentLayout.getResources().getDimension(R.dimen.padding_small)
                    : this.contentLayout.getResources().getDimension(R.dimen.padding_normal);
        }

        if ((dirtyFlags & 6L) != 0L) {
            // Visibility is set on the included layout's root, so the whole footer appears or
            // disappears at once.
            this.footerBinding.getRoot().setVisibility(footerRootVisibility);
            // Both included bindings receive the view model, even when it is null, whenever bit 2
            // or 4 is set.
            this.footerBinding.setViewModel(state);
            this.headerBinding.setViewModel(state);
            ViewBindingAdapter.setPaddingTop(this.contentLayout, contentLayoutPaddingTop);
            this.enableButton.setVisibility(buttonVisibility);
            ViewBindingAdapter.setBackground(this.enableButton, background);
            TextViewBindingAdapter.setText(this.enableButton, btnLabel);
        }

        // The constant footer text and the click listener, which reads viewModel at click time,
        // are applied only on a full rebind.
        if ((dirtyFlags & 4L) != 0L) {
            // Fixed strings go to the footer once per full rebind of this binding.
            this.footerBinding.setTitle("You must set it for proper operation!");
            this.footerBinding.setViewModelLabel("Allow");
            this.enableButton.setOnClickListener(this.clickListener);
        }

        // Both included layouts already received the view model above; header bindings run before
        // footer bindings.
        executeBindingsOn(this.headerBinding);
        executeBindingsOn(this.footerBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in either included layout keeps this returning true; the header is checked
        // first.
        if (this.headerBinding.hasPendingBindings()) {
            return true;
        } else {
            if (this.footerBinding.hasPendingBindings()) {
                return true;
            }

            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Replaces pending bits; bit 4 lies inside mask 6, so everything is re-applied, and
            // both included layouts are invalidated below.
            this.dirtyFlags = 4L;
        }

        this.headerBinding.invalidateAll();
        // Both included layouts are invalidated too, so a full rebind also recomputes them.
        this.footerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The owner is forwarded to both included bindings, so all three follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.headerBinding.setLifecycleOwner(lifecycleOwner);
        this.footerBinding.setLifecycleOwner(lifecycleOwner);
    }

    // Marks the included footer as dirty when it changes.
    public final boolean onFooterChange(int fieldId) {
        // Only field id 0 sets bit 1. That bit lies outside mask 6, so it only leads to the
        // included layouts' own bindings being run.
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
        // Local field 0 reports the footer and local field 1 the view model. True marks the change
        // as handled and schedules a rebind, while false leads to no rebind.
        switch(localFieldId) {
            case 0:
                return this.onFooterChange(fieldId);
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
        // Six slots in all. The root's includes put overlay_header in slot 3 and overlay_footer in
        // slot 4, and the scroll view is found by its id and put into slot 5.
        INCLUDES = new IncludedLayouts(6);
        INCLUDES.setIncludes(0, new String[]{"overlay_header", "overlay_footer"}, new int[]{3, 4}, new int[]{R.layout.overlay_header, R.layout.overlay_footer});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.scrollView, 5);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean updated = true;
        // Only variable id 6 is accepted; any other id returns false.
        if (6 == variableId) {
            PermissionState viewModel = (PermissionState) variable;
            // Unlike the other screens, the view model is local field 1 here, so its changes set
            // bit 2 in onFieldChange.
            this.updateRegistration(1, viewModel);
            this.viewModel = viewModel;
            synchronized(this) {
                this.dirtyFlags |= 2L;
            }

            // notifyPropertyChanged(6) informs observers of the variable, and requestRebind
            // schedules the next executeBindings pass.
            this.notifyPropertyChanged(6);
            super.requestRebind();
        } else {
            updated = false;
        }

        return updated;
    }
}
