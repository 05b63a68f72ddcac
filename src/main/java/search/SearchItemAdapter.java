/*
 * items holds every entry and displayedItems the subset the current filter leaves; subclasses
 * supply the filter and the views.
 */
package search;

import android.widget.BaseAdapter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/** A list of search items, of which a filter shows the matching ones. */
public abstract class SearchItemAdapter extends BaseAdapter implements Filterable {
    public List<Object> items = new ArrayList<>();
    public List<Object> displayedItems = new ArrayList<>();
}
