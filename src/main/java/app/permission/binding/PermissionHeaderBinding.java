/*
 * Binds a permission screen with an included header, a title, a description and one action button
 * to a PermissionState. The constructor maps six view slots, clears their tags, builds the click
 * listener and requests a full refresh. mDirtyFlags carries the work between passes: bit 1 for a
 * model change and bit 2 for a full refresh, which together select what executeBindings rewrites.
 * The button's look tracks the model's granted flag, and a tap reads the current model and calls
 * its checkFunction with false.
 */
package app.permission.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.calvovio.evertrack.R;
import issue.PermissionCheckFunction;
import listener.BindingClickListener;
import listener.ClickHandler;
import model.PermissionState;
import androidx.appcompat.content.res.AppCompatResources;

public final class PermissionHeaderBinding extends PermissionBaseBinding implements ClickHandler {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    public long mDirtyFlags = -1L;
    @NonNull
    public final OverlayHeaderBinding overlayHeader;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final Button allowButton;
    @NonNull
    public final BindingClickListener clickListener;

    static {
        // Slot layout: 0 root, 1 title, 2 description, 3 button, 4 the overlay_header include
        // placed from layout index 0, and 5 the view with id scrollView, six in all.
        INCLUDES = new ViewDataBinding.IncludedLayouts(6);
        String[] layoutNames = new String[]{"overlay_header"};
        int[] indexes = new int[]{4};
        int[] layoutIds = new int[]{R.layout.overlay_header};
        INCLUDES.setIncludes(0, layoutNames, indexes, layoutIds);
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.scrollView, 5);
    }

    public PermissionHeaderBinding(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        this(view, bindingComponent, mapBindings(bindingComponent, view, 6, INCLUDES, VIEWS_WITH_IDS));
    }

    private PermissionHeaderBinding(@NonNull View view, @Nullable DataBindingComponent bindingComponent, @NonNull Object[] bindings) {
        // Only slot 0 is ever registered, by setVariable, so one local observer slot suffices.
        super(bindingComponent, view, 1);
        ScrollView scrollView = (ScrollView) bindings[5];
        this.overlayHeader = (OverlayHeaderBinding) bindings[4];
        this.setContainedBinding(this.overlayHeader);
        RelativeLayout rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.descriptionText = (TextView) bindings[2];
        this.descriptionText.setTag(null);
        this.allowButton = (Button) bindings[3];
        this.allowButton.setTag(null);
        this.setRootTag(view);
        // Assigned before invalidateAll, so it is set before any pass that attaches it under bit
        // 2.
        this.clickListener = new BindingClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public final void onClick(int sourceId) {
        // The model is looked up at tap time, not captured when the listener was built. A missing
        // model or checkFunction makes the tap a no-op.
        PermissionState viewModel = this.viewModel;
        if (viewModel != null) {
            PermissionCheckFunction checkFunction = viewModel.checkFunction;
            if (checkFunction != null) {
                checkFunction.invoke(false);
            }
        }

    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        boolean granted = false;
        String buttonText = null;
        PermissionState viewModel = this.viewModel;
        Drawable buttonBackground = null;
        // Bit 1 or bit 2 recomputes the button from granted. For example, granted true gives Done
        // on bg_green_button, while granted false, or a null model, gives Allow all the time on
        // bg_orange_button.
        if ((dirtyFlags & 3L) != 0L) {
            granted = false;
            if (viewModel != null) {
                granted = viewModel.granted;

            }

            if ((dirtyFlags & 3L) != 0L) {
                if (granted) {
                    dirtyFlags |= 40L;
                } else {
                    dirtyFlags |= 20L;
                }
            }

            buttonText = granted ? "Done" : "Allow all the time";
            buttonBackground =  AppCompatResources.getDrawable(allowButton.getContext(), granted ? R.drawable.bg_green_button : R.drawable.bg_orange_button);
        }

        if ((dirtyFlags & 3L) != 0L) {
            this.overlayHeader.setViewModel(viewModel);
            ViewBindingAdapter.setBackground(this.allowButton, buttonBackground);
            TextViewBindingAdapter.setText(this.allowButton, buttonText);
        }

        // Resource texts and the listener are fixed, so they are written only under bit 2: on the
        // first pass and after each invalidateAll.
        if ((dirtyFlags & 2L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, this.titleText.getResources().getString(R.string.allow_us_to_get_your_location_in_the_background));
            TextViewBindingAdapter.setText(this.descriptionText, this.descriptionText.getResources().getString(R.string.please_select_the_allow_all_the_time_option));
            this.allowButton.setOnClickListener(this.clickListener);
        }

        // Brings the header up to date in this same pass, after its model was set above.
        ViewDataBinding.executeBindingsOn(this.overlayHeader);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        if (this.overlayHeader.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces any bits with 2. Since mask 3 includes bit 2, a full refresh also
            // recomputes the button from the model.
            this.mDirtyFlags = 2L;
        }

        this.overlayHeader.invalidateAll();
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only field id 0 on slot 0 marks the model dirty; other ids return false and
                // request no rebind.
                if (fieldId == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 1L;
                        return true;
                    }
                }
                return false;
            default:
               return  false;
        }

    }


    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The header observes with the same lifecycle owner as this screen.
        this.overlayHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 6 is handled. A value of another type fails the cast below, while null
        // is stored and reads as granted false on the next pass.
        if (6 != variableId) {
            return false;
        } else {
            this.updateRegistration(0, (PermissionState) variable);
            this.viewModel = (PermissionState) variable;
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }

            this.notifyPropertyChanged(6);
            super.requestRebind();
            return true;
        }
    }
}
