package ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ItemListAdapter that can show only the items matching a filter text. setItems takes the full
 * list; the shown items are those for which matchesFilter is true (all of them while the filter
 * is empty). The filter text is handed on lowercased.
 */
public abstract class SearchableItemListAdapter extends ItemListAdapter {

    private List allItems;
    private String filterText = "";

    public SearchableItemListAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public abstract boolean matchesFilter(Object item, String filterText);

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String text) {
        filterText = text == null ? "" : text.toLowerCase(Locale.getDefault());
        applyFilter();
    }

    @Override
    public void setItems(List items) {
        allItems = items;
        applyFilter();
    }

    private void applyFilter() {
        if (allItems == null || TextUtils.isEmpty(filterText)) {
            super.setItems(allItems);
            return;
        }
        List shown = new ArrayList();
        for (Object item : allItems) {
            if (matchesFilter(item, filterText)) {
                shown.add(item);
            }
        }
        super.setItems(shown);
    }
}
