package com.calvovio.evertrack.accountmanager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter that keeps all items and shows the subset matching a filter, with an optional
 * view whose visibility can be toggled.
 */
public abstract class FilterableRecyclerAdapter extends RecyclerView.Adapter implements Filterable {
	public ArrayList<Object> items = new ArrayList<>();
	/**
	 * Only these are counted by getItemCount. items keeps the full set for filtering.
	 */
	public List<Object> displayedItems = new ArrayList<>();
	public final LayoutInflater inflater;
	public final View emptyView;
	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	public ItemFilter filter;

	public FilterableRecyclerAdapter(LayoutInflater inflater, View emptyView) {
		this.inflater = inflater;
		this.emptyView = emptyView;
	}

	/** Returns the label string used for sorting/filtering (typically the .name field). */
	public abstract String labelOf(Object item);

	/** Shows/hides the empty-list view; no-op if the view is absent. */
	public final void setEmptyViewVisible(boolean visible) {
		if (emptyView != null) {
			// GONE rather than INVISIBLE, so the hidden view takes no space.
			emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public final int getItemCount() {
		return displayedItems.size();
	}

	@Override
	public final Filter getFilter() {
		return filter != null ? filter : (filter = new ItemFilter(this, ItemFilter.KIND_RECYCLER));
	}
}
