package ui.adapter;

import android.view.LayoutInflater;

/**
 * A filterable item adapter base for adapters that add their own item state (such as selection) on top.
 */
public abstract class BaseItemAdapter extends SearchableItemListAdapter {

    public BaseItemAdapter(LayoutInflater inflater) {
        super(inflater);
    }
}
