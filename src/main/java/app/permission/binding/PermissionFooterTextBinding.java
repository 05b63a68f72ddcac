/*
 * Binds a screen made of a description text and an included permission footer to a
 * PermissionState. The constructor takes the footer from slot 2 of the mapped view array and hands
 * it to the base class, then invalidateAll marks a full refresh. In dirtyFlags, bit 1 pushes the
 * model into the footer, and bit 4 writes the fixed footer texts and the description resource. Bit
 * 2 is set by changes on local slot 1.
 */
package app.permission.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.calvovio.evertrack.R;
import androidx.databinding.adapters.TextViewBindingAdapter;
import model.PermissionState;

public final class PermissionFooterTextBinding extends OverlayScreenBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    public static final SparseIntArray VIEWS_WITH_IDS;
    /**
     * Starts at -1, but the constructor's invalidateAll replaces it with 4 before any pass.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final TextView descriptionText;

    static {
        // Four slots: 0 root, 1 description, 2 the overlay_footer include placed from layout index
        // 0, and 3 the view with id scrollView.
        INCLUDES = new ViewDataBinding.IncludedLayouts(4);
        String[] layoutNames = new String[]{"overlay_footer"};
        int[] indexes = new int[]{2};
        int[] layoutIds = new int[]{R.layout.overlay_footer};
        INCLUDES.setIncludes(0, layoutNames, indexes, layoutIds);
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.scrollView, 3);
    }

    public PermissionFooterTextBinding(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        this(view, bindingComponent, mapBindings(bindingComponent, view, 4, INCLUDES, VIEWS_WITH_IDS));
    }

    private PermissionFooterTextBinding(@NonNull View view, @Nullable DataBindingComponent bindingComponent, @NonNull Object[] bindings) {
        // The footer goes to the base constructor, which owns the final footerBinding field that
        // invalidateAll below relies on.
        super(bindingComponent, view, (PermissionDialogBinding) bindings[2]);
        ScrollView scrollView = (ScrollView) bindings[3];
        this.setContainedBinding(this.footerBinding);
        RelativeLayout rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        this.descriptionText = (TextView) bindings[1];
        this.descriptionText.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    public final boolean updateDirtyFlag(int fieldId) {
        if (fieldId != 0) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 1L;
                return true;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        PermissionState viewModel = this.viewModel;
        // Mask 5 is bit 1 or bit 4. A model set after construction gives flags 1, so only the
        // footer's model is replaced and the fixed texts stay as written.
        if ((dirtyFlags & 5L) != 0L) {
            this.footerBinding.setViewModel(viewModel);
        }

        // Bit 4 comes only from invalidateAll, so these texts are written on the first pass and
        // again after each full refresh.
        if ((dirtyFlags & 4L) != 0L) {
            this.footerBinding.setChecked(true);
            this.footerBinding.setTitle("You must set it for proper operation!");
            this.footerBinding.setViewModelLabel("Allow all the time");
            TextViewBindingAdapter.setText(this.descriptionText, this.descriptionText.getResources().getString(R.string.a11_login_location_description));
        }

        // Runs the footer's pending bindings now, so its new values show in this pass.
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
        } else {
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }

        this.footerBinding.invalidateAll();
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 changes count only for field id 0, a check made inside updateDirtyFlag.
                return this.updateDirtyFlag(fieldId);
            case 1:
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }


    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The footer observes with the same lifecycle owner as this screen.
        this.footerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (6 != variableId) {
            return false;
        } else {
            // Registers the model under slot 0, so its property changes come back through
            // onFieldChange case 0.
            this.updateRegistration(0, (PermissionState) variable);
            this.viewModel = (PermissionState) variable;
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }

            this.notifyPropertyChanged(6);
            super.requestRebind();
            return true;
        }
    }
}
