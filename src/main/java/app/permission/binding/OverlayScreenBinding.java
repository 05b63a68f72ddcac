/*
 * Holds the included footer binding and the PermissionState model that subclasses read when they
 * rebind.
 */
package app.permission.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import model.PermissionState;

/**
 * Base binding for overlay screens that include the overlay footer.
 */

public abstract class OverlayScreenBinding extends ViewDataBinding {

    public final @NonNull PermissionDialogBinding footerBinding;

    public OverlayScreenBinding(
            @Nullable DataBindingComponent bindingComponent,
            View root,
            @NonNull PermissionDialogBinding footerBinding
    ){
        // The count of 2 gives subclasses local observer slots 0 and 1 for updateRegistration.
        super(bindingComponent, root, 2);
        this.footerBinding = footerBinding;
    }

    public PermissionState viewModel;
}
