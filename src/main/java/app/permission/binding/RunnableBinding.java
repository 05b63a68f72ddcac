/*
 * Base class for bindings that carry a Runnable in a public field; each subclass decides how
 * setRunnable stores it and triggers a rebind.
 */
package app.permission.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class RunnableBinding extends ViewDataBinding {
    public Runnable runnable;

    public RunnableBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setRunnable(@Nullable Runnable runnable);

}
