/*
 * Binds a footer layout whose enableButton runs a caller-supplied Runnable when tapped.
 * setRunnable, or setVariable with id 2, stores the Runnable and requests a rebind.
 * executeBindings attaches clickListener only on a full refresh. onClick reads the runnable field
 * on every tap, so a new Runnable takes effect without attaching the listener again. No observed
 * fields or included layouts take part.
 */
package app.permission.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.calvovio.evertrack.R;

import listener.BindingClickListener;
import listener.ClickHandler;

public final class RunnableFooterBinding extends RunnableBinding implements ClickHandler {
    public long dirtyFlags;
    public final BindingClickListener clickListener;
    @NonNull
    public final Button enableButton;
    public static final SparseIntArray VIEW_IDS;

    public RunnableFooterBinding( @NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        // Zero local fields means nothing is registered for change events, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Four slots with no includes: 0 is the root, 1 the button, 2 the scrollView, 3 the footer
        // LinearLayout.
        Object[] bindings = mapBindings(bindingComponent, root, 4, null, VIEW_IDS);
        LinearLayout linearLayout = (LinearLayout)bindings[3];
        ScrollView scrollView = (ScrollView)bindings[2];
        ((RelativeLayout)bindings[0]).setTag(null);
        this.enableButton = (Button)bindings[1];
        this.enableButton.setTag(null);
        this.setRootTag(root);
        this.clickListener = new BindingClickListener(this, 1);
        this.invalidateAll();
    }

    /**
     * A tap with no Runnable set does nothing.
     */
    @Override
    public final void onClick(int clickId) {
        Runnable runnable = this.runnable;
        if (runnable != null) {
            runnable.run();
        }

    }

    @Override
    public final void setRunnable(@Nullable Runnable Runnable) {
        this.runnable = Runnable;
        synchronized(this) {
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // Bit 2 comes only from invalidateAll, so the listener is attached once per full refresh.
        // Bit 1 from setRunnable needs no work here.
        if ((dirtyFlags & 2L) != 0L) {
            this.enableButton.setOnClickListener(this.clickListener);
        }

    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        // No child bindings to check, unlike the other footers.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 2L;
        }

        this.requestRebind();
    }


    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.scrollView, 2);
        VIEW_IDS.put(R.id.footer, 3);
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean updated = true;
        switch(variableId) {
            // Id 2 matches the property id that setRunnable notifies.
            case 2:
                this.setRunnable((Runnable)variable);
                break;
            default:
                updated = false;
                break;
        }
        return updated;
    }
}
