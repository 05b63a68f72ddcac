/*
 * Base list row for the sensor list, keeping its view binding, a context and the owning
 * temperature fragment for subclasses.
 */
package app.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public final ViewBinding binding;
    public final Context context;
    public final TemperatureFragment listener;

    public BaseViewHolder(ViewBinding binding, Context context, TemperatureFragment listener) {
        super(binding.getRoot());

        this.binding = binding;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Called for each bind; subclasses cast item and binding to their own concrete types.
     */
    public abstract void bindItem(SensorListItem item);
}
