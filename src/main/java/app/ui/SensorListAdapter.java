/*
 * Adapter for the temperature sensor list, with two row kinds: view type 2 for an EmptySensorItem
 * (the placeholder) and 1 for all other entries, which SensorViewHolder casts to SensorItem. The
 * context comes from the RecyclerView on attach and the list and fragment come from public fields.
 * Each created holder gets the same context and fragment, and binding hands each entry to the
 * holder's bindItem.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvovio.evertrack.R;
import com.calvovio.evertrack.view.SpannableTextView;

import java.util.ArrayList;

import databinding.FragmentTemperatureListItemBinding;
import databinding.SensorsListEmptyBinding;

public final class SensorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public TemperatureFragment listener;
    /**
     * Every entry must be a SensorListItem; entries that are not EmptySensorItem must be
     * SensorItem.
     */
    public ArrayList items;

    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Taken at attach, which comes before any holder is created, so onCreateViewHolder can use
        // it for fonts and holders.
        context = recyclerView.getContext();
    }

    @Override
    public final int getItemViewType(int position) {
        if (items.get(position) instanceof EmptySensorItem) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        ViewBinding binding;
        TemperatureFragment clickListener = listener;
        if (viewType == 1) {
            binding = FragmentTemperatureListItemBinding.bind(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_temperature_list_item,
                            parent,
                            false));
            holder = new SensorViewHolder(binding, context, clickListener);
            ((FragmentTemperatureListItemBinding) binding).textViewDescription.setTextSize(12);
            ((FragmentTemperatureListItemBinding) binding).textViewDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sensors_list_empty, parent, false);
            // id always names the view checked next, so the exception below reports the first
            // missing child.
            int id = R.id.button_buy_sensors;
            Button button = (Button) ViewBindings.findChildViewById(view, R.id.button_buy_sensors);
            if (button != null) {
                id = R.id.button_more_info;
                Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.button_more_info);
                if (button2 != null) {
                    id = R.id.description_personal;
                    SpannableTextView spannableTextView = (SpannableTextView) ViewBindings.findChildViewById(view, R.id.description_personal);
                    if (spannableTextView != null) {
                        // All three children were found, so the empty-list binding is built by
                        // hand from them.
                        binding = new SensorsListEmptyBinding((LinearLayout) view, button, button2, spannableTextView);
                        return new EmptySensorViewHolder(binding, context, clickListener);
                    }
                }
            }
            // Reached only when one of the three required children is missing from the layout.
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindItem((SensorListItem) items.get(position));
    }
}
