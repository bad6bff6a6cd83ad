/*
 * Adds toggle selection on top of the item adapter. Each tap flips the item's membership in a set,
 * redraws that row's state, reports the new count to the SelectionListener, and then calls the
 * normal click handling.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class MultiSelectAdapter extends BaseItemAdapter {
    /**
     * LinkedHashSet keeps items in the order they were selected and holds each item once.
     */
    protected final Set selected = new LinkedHashSet();
    protected SelectionListener listener;

    public MultiSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public Set getSelectedItems() {
        return this.selected;
    }

    public int getSelectedCount() {
        return this.selected.size();
    }

    public boolean isSelected(Object item) {
        return this.selected.contains(item);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    public void notifyStateChanged() {
        super.notifyStateChanged();
        if (this.listener != null) {
            this.listener.onSelectionChanged(getSelectedCount());
        }
    }

    @Override
    public void notifyItemStateChanged(int position) {
        super.notifyItemStateChanged(position);
        if (this.listener != null) {
            this.listener.onSelectionChanged(getSelectedCount());
        }
    }

    @Override
    protected void onItemClick(Object item, View view, int position) {
        // remove returns false when the item was not selected, so one call either unselects it or
        // falls through to add.
        if (!this.selected.remove(item)) {
            this.selected.add(item);
        }
        notifyItemStateChanged(position);
        super.onItemClick(item, view, position);
    }
}
