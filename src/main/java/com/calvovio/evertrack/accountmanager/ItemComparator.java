/*
 * Orders two items by the labels their owning adapter returns from labelOf, ignoring case. The
 * kind picks the adapter type the owner is cast to.
 */
package com.calvovio.evertrack.accountmanager;

import android.widget.Filterable;

import java.util.Comparator;

/** Sorts items alphabetically, ignoring case, by their display label. */
public final class ItemComparator implements Comparator<Object> {

	public static final int KIND_LIST = 0;
	public static final int KIND_RECYCLER = 1;

	public final int kind;
	public final Filterable owner;

	public ItemComparator(Filterable owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public int compare(Object o1, Object o2) {
		switch (kind) {
			case KIND_LIST:
				FilterableListAdapter listAdapter = (FilterableListAdapter) owner;
				// For example, "alice" sorts before "Bob", and "ABC" against "abc" gives 0, so
				// Collections.sort, being stable, keeps such items in their existing order.
				return listAdapter.labelOf(o1).compareToIgnoreCase(listAdapter.labelOf(o2));
			default:
				FilterableRecyclerAdapter recyclerAdapter = (FilterableRecyclerAdapter) owner;
				return recyclerAdapter.labelOf(o1).compareToIgnoreCase(recyclerAdapter.labelOf(o2));
		}
	}
}
