package app.permission.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import model.PermissionState;

/**
 * Base binding for permission screens bound to a {@link PermissionState}.
 */

public  abstract  class PermissionBaseBinding extends ViewDataBinding {

    public PermissionBaseBinding(
            Object bindingComponent,
            View root,
            int localFieldCount
    ){
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * Set through setVariable. Subclasses treat a null value as a state that is not granted.
     */
    public PermissionState viewModel;
}
