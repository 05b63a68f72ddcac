/*
 * Binds a permission screen with an included header, a title, a description and one action button
 * to a PermissionState. mapBindings collects the views into six slots. The constructor takes them
 * out and builds the click listener. executeBindings applies the work recorded in mDirtyFlags: bit
 * 1 means the model changed, and bit 2 means a full refresh. The button's text and background
 * follow the model's granted flag, while the title and description come from string resources. A
 * tap reads the current model and calls its checkFunction with false.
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

public final class PermissionDescriptionBinding extends PermissionBaseBinding implements ClickHandler {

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
        // The view array has 6 slots: 0 root, 1 title, 2 description, 3 button, 4 the
        // overlay_header include placed from layout index 0, and 5 the view with id scrollView.
        INCLUDES = new ViewDataBinding.IncludedLayouts(6);
        String[] layoutNames = new String[]{"overlay_header"};
        int[] indexes = new int[]{4};
        int[] layoutIds = new int[]{R.layout.overlay_header};
        INCLUDES.setIncludes(0, layoutNames, indexes, layoutIds);
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.scrollView, 5);
    }

    public PermissionDescriptionBinding(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        this(view, bindingComponent, mapBindings(bindingComponent, view, 6, INCLUDES, VIEWS_WITH_IDS));
    }

    private PermissionDescriptionBinding(@NonNull View view, @Nullable DataBindingComponent bindingComponent, @NonNull Object[] bindings) {
        // One local observer slot is enough, because only the model, registered under slot 0, is
        // observed.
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
        // Assigned before invalidateAll, so the listener exists before any pass that attaches it
        // under bit 2.
        this.clickListener = new BindingClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public final void onClick(int sourceId) {
        // Reads the model at tap time, so a model set later through setVariable is the one used.
        // With no model or no checkFunction the tap does nothing.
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
        // Bit 1 or bit 2 recomputes the button. With granted true it reads Done on the green
        // background. With granted false, or with no model, it reads Allow all the time on the
        // orange one.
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

        // The title, the description and the click listener do not depend on the model, so they
        // are set only under bit 2: on the first pass and after each full refresh.
        if ((dirtyFlags & 2L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, this.titleText.getResources().getString(R.string.allow_us_to_get_your_location_in_the_background));
            TextViewBindingAdapter.setText(this.descriptionText, this.descriptionText.getResources().getString(R.string.please_select_the_allow_all_the_time_option));
            this.allowButton.setOnClickListener(this.clickListener);
        }

        // Applies the header's pending bindings in this same pass, right after its model was set.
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
            // Overwrites any bits with 2. Since mask 3 includes bit 2, the button state driven by
            // the model is refreshed too.
            this.mDirtyFlags = 2L;
        }

        this.overlayHeader.invalidateAll();
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // When fieldId is not 0, case 0 falls through to default and returns false, so no
                // rebind is requested.
                if (fieldId == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 1L;
                        return true;
                    }
                }
            default:
                return false;
        }

    }


    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.overlayHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 6 is handled. A value of another type fails the cast, while null is
        // stored and leaves granted false on the next pass.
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
