/*
 * Works as Android's two-step Filter: performFiltering builds FilterResults on a worker thread,
 * and publishResults applies them to the owner on the UI thread. Both methods dispatch on kind.
 * The two switches handle the list, recycler and suggestion kinds, and the code after them treats
 * the owner as a SearchItemAdapter. The owner's items list is only read. Each pass replaces
 * displayedItems with a fresh sorted list, or, for suggestions, swaps the adapter's cursor.
 */
package com.calvovio.evertrack.accountmanager;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.cursoradapter.widget.CursorAdapter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import search.SearchItem;
import search.SearchItemAdapter;
import util.ScreenHelpers;

/**
 * Filter shared by several adapters; the kind selects the owner. The list and recycler kinds keep
 * items whose label matches the query, the suggestion kind runs a search suggestions query, and any
 * other kind keeps search items whose keywords contain every space-separated term of the
 * lower-cased query with combining diacritical marks removed. List results are sorted
 * alphabetically.
 */
public final class ItemFilter extends Filter {

	public static final int KIND_LIST = 0;
	public static final int KIND_RECYCLER = 1;
	public static final int KIND_SUGGESTION = 2;

	public final int kind;
	/**
	 * Left null by the no-arg constructor; the suggestion branches call methods on it, so a
	 * CursorAdapter must be assigned before filtering runs.
	 */
	public Filterable owner;

	/** Creates a suggestion filter without an owner. */
	public ItemFilter() {
		kind = KIND_SUGGESTION;
	}

	public ItemFilter(Filterable owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}


	@Override
	public CharSequence convertResultToString(Object resultValue) {
		// Suggestions turn the picked cursor row into text through the adapter; other kinds use
		// Filter's default, the value's toString.
		switch (kind) {
			case KIND_SUGGESTION:
				CursorAdapter adapter = (CursorAdapter) owner;
				Cursor cursor = (Cursor) resultValue;
				return adapter.convertToString(cursor);
			default:
				return super.convertResultToString(resultValue);
		}
	}

	@Override
	public final FilterResults performFiltering(CharSequence query) {
		switch (kind) {
			case KIND_LIST:
				List<Object> filterResultsList = new ArrayList<>();

				FilterableListAdapter listAdapter = (FilterableListAdapter) owner;
				for (Object item : listAdapter.items) {
					// Here the query must be non-null, because only the suggestion branch maps
					// null to an empty string.
					if (ScreenHelpers.matchesQuery(listAdapter.labelOf(item), query.toString())) {
						filterResultsList.add(item);
					}
				}

				FilterResults gatheredResults = new FilterResults();
				gatheredResults.count = filterResultsList.size();
				gatheredResults.values = filterResultsList;

				return gatheredResults;
		}
		switch (kind) {
			case KIND_RECYCLER:
				List<Object> filterResultsArray = new ArrayList<>();

				FilterableRecyclerAdapter adapter = (FilterableRecyclerAdapter) owner;
				for (Object item : adapter.items) {
					if (ScreenHelpers.matchesQuery(adapter.labelOf(item), query.toString())) {
						filterResultsArray.add(item);
					}
				}

				FilterResults recyclerGatheredResults = new FilterResults();
				recyclerGatheredResults.count = filterResultsArray.size();
				recyclerGatheredResults.values = filterResultsArray;


				return recyclerGatheredResults;

			case KIND_SUGGESTION: {
				CursorAdapter suggestionAdapter = (CursorAdapter) owner;
				String queryString = query == null ? "" : query.toString();
				Cursor cursor = null;
				{
					try {
						// This runs on the filter's worker thread, so the query does not block the
						// UI.
						cursor = suggestionAdapter.runQueryOnBackgroundThread(queryString);
						if (cursor != null) {
							@SuppressWarnings("unused")
							int count = cursor.getCount();
						}
					} catch (RuntimeException e) {
						// A failing query is logged and treated as no cursor, which yields count 0
						// and null values.
						Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
						cursor = null;
					}
				}
				FilterResults suggestionFilterResults = new FilterResults();
				if (cursor != null) {
					suggestionFilterResults.count = cursor.getCount();
					suggestionFilterResults.values = cursor;
				} else {
					suggestionFilterResults.count = 0;
					suggestionFilterResults.values = null;
				}
				return suggestionFilterResults;
			}
		}
		// Example: "Café Bar" becomes "café bar", then ["café","bar"]. NFD splits é into e plus a
		// combining accent, which the regex strips, giving ["cafe","bar"]. Keywords are compared
		// as stored. An empty term, such as one produced by two spaces, is contained in any
		// keyword.
		String[] queryArgs = query.toString().toLowerCase().split(" ");
		for (int i = 0; i < queryArgs.length; i++) {
			queryArgs[i] = Normalizer.normalize(queryArgs[i], Normalizer.Form.NFD)
					.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		}

		List<Object> filterResultsArray = new ArrayList<Object>();
		SearchItemAdapter adapter = (SearchItemAdapter) owner;

		for (Object item : adapter.items) {
			SearchItem listItem = (SearchItem) item;
			boolean bAllFound = true;
			// A term may match any one keyword, but every term must match: with keywords ["cafe
			// centro"], "cafe bar" fails on "bar".
			for (String term : queryArgs) {
				boolean bFound = false;
				for (String listItemArg : listItem.keywords) {
					if (listItemArg.contains(term)) {
						bFound = true;
						break;
					}
				}

				if (!bFound) {
					bAllFound = false;
					break;
				}
			}

			if (bAllFound) {
				filterResultsArray.add(listItem);
			}
		}

		FilterResults filterResults = new FilterResults();
		filterResults.count = filterResultsArray.size();
		filterResults.values = filterResultsArray;


		return filterResults;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
		switch (kind) {
			case KIND_LIST:
				FilterableListAdapter listAdapter = (FilterableListAdapter) owner;
				final List<Object> listResults = (List<Object>) results.values;
				// The list comes fresh from performFiltering, so sorting it in place leaves items
				// untouched.
				Collections.sort(listResults, new ItemComparator(listAdapter, ItemComparator.KIND_LIST));
				listAdapter.displayedItems = listResults;
				listAdapter.notifyDataSetChanged();
				return;
		}
		switch (kind) {
			case KIND_RECYCLER:
				FilterableRecyclerAdapter adapter = (FilterableRecyclerAdapter) owner;
				final List<Object> filtered = (List<Object>) results.values;
				Collections.sort(filtered, new ItemComparator(adapter, ItemComparator.KIND_RECYCLER));
				adapter.displayedItems = filtered;
				adapter.notifyDataSetChanged();
				return;

			case KIND_SUGGESTION:
				CursorAdapter suggestionAdapter = (CursorAdapter) owner;
				Cursor oldCursor = suggestionAdapter.getCursor();
				// A null value, from a failed query, leaves the old cursor in place; the same
				// cursor is not swapped in again.
				if (results.values != null && results.values != oldCursor) {
					Cursor cursor = (Cursor) results.values;
					suggestionAdapter.changeCursor(cursor);
				}
				return;
		}
		// Reached for any kind other than the three above. ItemComparator's KIND_LIST branch casts
		// this owner to FilterableListAdapter.
		SearchItemAdapter adapter = (SearchItemAdapter) owner;
		final List<Object> filtered = (List<Object>) results.values;
		Collections.sort(filtered, new ItemComparator(adapter, ItemComparator.KIND_LIST));
		adapter.displayedItems = filtered;
		adapter.notifyDataSetChanged();
	}
}
