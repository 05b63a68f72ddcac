/*
 * Binds a permission screen with an included header, an included footer, a content column and an
 * allow button to a PermissionState. It switches between two arrangements by the model's
 * showHeader flag. The constructor pulls the views and both includes out of a six-slot array and
 * passes the footer to the base class. The model is registered under local slot 1 and marks bit 2,
 * and bit 4 is a full refresh. executeBindings recomputes the views driven by the model whenever
 * either bit is set. Taps on the button call the model's checkFunction with false.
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

public final class PermissionFullBinding extends OverlayScreenBinding implements ClickHandler {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    public long mDirtyFlags = -1L;
    @NonNull
    public final OverlayHeaderBinding overlayHeader;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final Button allowButton;
    @NonNull
    public final BindingClickListener clickListener;

    static {
        // Six slots: 0 root, 1 content column, 2 button, 3 overlay_header and 4 overlay_footer
        // (both included from layout index 0), and 5 the view with id scrollView.
        INCLUDES = new ViewDataBinding.IncludedLayouts(6);
        String[] layoutNames = new String[]{"overlay_header", "overlay_footer"};
        int[] indexes = new int[]{3, 4};
        int[] layoutIds = new int[]{R.layout.overlay_header, R.layout.overlay_footer};
        INCLUDES.setIncludes(0, layoutNames, indexes, layoutIds);
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.scrollView, 5);
    }

    public PermissionFullBinding(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        this(view, bindingComponent, mapBindings(bindingComponent, view, 6, INCLUDES, VIEWS_WITH_IDS));
    }

    private PermissionFullBinding(@NonNull View view, @Nullable DataBindingComponent bindingComponent, @NonNull Object[] bindings) {
        // The footer from slot 4 must go to the base constructor, which owns the final
        // footerBinding field.
        super(bindingComponent, view, (PermissionDialogBinding) bindings[4]);
        ScrollView scrollView = (ScrollView) bindings[5];
        this.setContainedBinding(this.footerBinding);
        this.overlayHeader = (OverlayHeaderBinding) bindings[3];
        this.setContainedBinding(this.overlayHeader);
        RelativeLayout rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.allowButton = (Button) bindings[2];
        this.allowButton.setTag(null);
        this.setRootTag(view);
        this.clickListener = new BindingClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public final void onClick(int sourceId) {
        // Reads the model at tap time. With no model or no checkFunction the tap is ignored.
        PermissionState viewModel = this.viewModel;
        if (viewModel != null) {
            PermissionCheckFunction checkFunction = viewModel.checkFunction;
            if (checkFunction != null) {
                checkFunction.invoke(false);
            }
        }

    }

    public final boolean updateDirtyFlag(int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                return true;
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

        PermissionState viewModel = this.viewModel;
        boolean granted = false;
        int footerVisibility = 0;
        int allowButtonVisibility = 0;
        Drawable buttonBackground = null;
        float contentPadding = 0.0F;
        String buttonText = null;
        // Mask 6 is bit 2 or bit 4. After the constructor the flags are 4, and after setVariable
        // they are 2. Both pass this test and recompute the visuals, but only the first also runs
        // the bit-4 block below.
        if ((dirtyFlags & 6L) != 0L) {
            boolean compact = false;
            // With no model, granted and compact both stay false. That yields the orange Allow
            // button, normal padding and a visible footer.
            if (viewModel != null) {
                granted = viewModel.granted;
                compact = viewModel.showHeader;
            }

            if ((dirtyFlags & 6L) != 0L) {
                if (granted) {
                    dirtyFlags |= 320L;
                } else {
                    dirtyFlags |= 160L;
                }
            }

            if ((dirtyFlags & 6L) != 0L) {
                if (compact) {
                    dirtyFlags |= 5136L;
                } else {
                    dirtyFlags |= 2568L;
                }
            }

            int buttonBackgroundRes;
            // Granted picks the green background and the text Done; otherwise the background is
            // orange and the text is Allow.
            if (granted) {
                buttonBackgroundRes = R.drawable.bg_green_button;
            } else {
                buttonBackgroundRes = R.drawable.bg_orange_button;
            }

            buttonBackground = AppCompatResources.getDrawable(this.allowButton.getContext(), buttonBackgroundRes);
            buttonText = granted ? "Done" : "Allow";
            // The footer and the allow button always take opposite values, so exactly one of them
            // shows; compact hides the footer and shows the button.
            footerVisibility = compact ? View.GONE : View.VISIBLE;
            allowButtonVisibility = compact ? View.VISIBLE : View.GONE;
            // The content column's top padding follows the same flag: padding_small when compact,
            // padding_normal otherwise.
            if (compact) {
                contentPadding = this.contentLayout.getResources().getDimension(R.dimen.padding_small);
            } else {
                contentPadding = this.contentLayout.getResources().getDimension(R.dimen.padding_normal);
            }
        }

        if ((dirtyFlags & 6L) != 0L) {
            // Visibility is set on the footer's root view, which hides or shows the whole included
            // layout.
            this.footerBinding.getRoot().setVisibility(footerVisibility);
            this.footerBinding.setViewModel(viewModel);
            this.overlayHeader.setViewModel(viewModel);
            ViewBindingAdapter.setPaddingTop(this.contentLayout, contentPadding);
            this.allowButton.setVisibility(allowButtonVisibility);
            ViewBindingAdapter.setBackground(this.allowButton, buttonBackground);
            TextViewBindingAdapter.setText(this.allowButton, buttonText);
        }

        // The footer title, its label and the click listener do not depend on the model, so they
        // are set only on a full refresh.
        if ((dirtyFlags & 4L) != 0L) {
            this.footerBinding.setTitle("Allow to run in background!");
            this.footerBinding.setViewModelLabel("Allow");
            this.allowButton.setOnClickListener(this.clickListener);
        }

        // Both includes run their pending bindings in this pass, after their models were set
        // above.
        ViewDataBinding.executeBindingsOn(this.overlayHeader);
        ViewDataBinding.executeBindingsOn(this.footerBinding);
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
        } else if (this.footerBinding.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Overwrites the bits with 4, which also satisfies mask 6, so a full refresh
            // recomputes the views driven by the model.
            this.mDirtyFlags = 4L;
        }

        this.overlayHeader.invalidateAll();
        this.footerBinding.invalidateAll();
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 changes go through updateDirtyFlag, which sets bit 1 only for field id 0.
                return this.updateDirtyFlag(fieldId);
            case 1:
                // Slot 1 holds the model registered in setVariable. A field-0 change there sets
                // bit 2, which mask 6 picks up.
                if (fieldId == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 2L;
                        return true;
                    }
                }
                break;
            default:
        }

        return false;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.overlayHeader.setLifecycleOwner(lifecycleOwner);
        this.footerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (6 != variableId) {
            return false;
        } else {
            // The model is registered under slot 1, not 0, and marks bit 2, which mask 6 in
            // executeBindings picks up. Another type fails the cast.
            this.updateRegistration(1, (PermissionState) variable);
            this.viewModel = (PermissionState) variable;
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }

            this.notifyPropertyChanged(6);
            super.requestRebind();
            return true;
        }
    }
}
