package com.calvovio.evertrack.accountmanager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;


import com.calvovio.evertrack.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List adapter that keeps all items and shows the subset matching a filter. The optional header
 * view supplies the filter input and its clear button.
 */
public abstract class FilterableListAdapter extends BaseAdapter implements Filterable {
	/**
	 * items holds everything, and displayedItems is what getCount and getItem expose. After
	 * setItems both point to the same list until a filter publishes a new one.
	 */
	public List<Object> items = new ArrayList<Object>();
	public List<Object> displayedItems = new ArrayList<Object>();
	public final LayoutInflater inflater;
	public Filter filter;

	public FilterableListAdapter(LayoutInflater inflater, View headerView) {
		this.inflater = inflater;

		// Without a header there is no input field, but getFilter still works.
		if (headerView != null) {
			EditText filterInput = headerView.findViewById(R.id.filter_input);
			headerView.findViewById(R.id.filter_clear).setOnClickListener(v -> filterInput.setText(""));
			// Each edit of the input runs this adapter's filter with the new text.
			filterInput.addTextChangedListener(new FilterTextWatcher(this, FilterTextWatcher.KIND_FILTER));
		}
	}

	/** Returns the label string used for sorting/filtering (typically the .name field). */
	public abstract String labelOf(Object item);

	public final void setItems(List<? extends Object> items) {
		// Null leaves the current items and display unchanged.
		if (items != null) {
			//noinspection unchecked
			this.items = (List<Object>) items;
			Collections.sort(this.items, new ItemComparator(this, ItemComparator.KIND_LIST));

			this.displayedItems = this.items;
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return displayedItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return displayedItems.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position in the filtered list, so it changes whenever the filter changes.
		return position;
	}

	@Override
	public Filter getFilter() {
		// Created on first use and reused afterwards.
		return filter != null ? filter : (filter = new ItemFilter(this, ItemFilter.KIND_LIST));
	}
}
