/*
 * Base for list adapters that bind each item through an ItemHolder and draw a per-item selected
 * state against one shared data value. setItems replaces the list with a full redraw. setData and
 * notifyStateChanged send the "state" payload, so holders only rerun refreshSelected. Holder taps
 * pass through onItemClick, which subclasses can override, before reaching the ItemClickListener.
 */
package ui.adapter;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;
import util.ListUtils;

import java.util.List;

public abstract class ItemListAdapter extends SectionScrollAdapter {

    protected final LayoutInflater inflater;

    private final Point sizeHint;
    protected List items;
    protected Object data;

    protected ItemClickListener listener;


    public ItemListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.sizeHint = new Point(-1, -1);
    }


    public int getItemCount() {
        return ListUtils.size(items);
    }


    @Override
    protected int getSpanSize(int position) {
        // Returns 0 for every position unless a subclass overrides it.
        return 0;
    }

    public Object getData() {
        return data;
    }

    public Object getItem(int position) {
        // A position outside the list gives null instead of throwing.
        return ListUtils.isOutOfBounds(items, position) ? null : items.get(position);
    }

    public List getItems() {
        return items;
    }


    public void notifyPayloadChanged(Object payload) {
        int count = getItemCount();
        // An empty list sends nothing. A null payload makes every row fully rebind.
        if (count > 0) {
            if (payload == null) {
                notifyItemRangeChanged(0, count);
            } else {
                notifyItemRangeChanged(0, count, payload);
            }
        }
    }

    public void notifyStateChanged() {
        notifyPayloadChanged("state");
    }

    public void notifyItemStateChanged(int position) {
        notifyItemChanged(position, "state");
    }

    public void bindHolder(ItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    public void bindHolder(ItemHolder holder, int position, @NonNull List payloads) {
        // A "state" payload, even merged with others, only refreshes selection. Otherwise super
        // falls back to the full two-argument bind.
        if (payloads.contains("state")) {
            holder.refreshSelected();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindHolder((ItemHolder) holder, position, payloads);
    }

    protected void onItemClick(Object item, View view, int position) {
        if (listener != null) {
            listener.onItemClick(item, view, position);
        }
    }

    protected void onDataChanged() {
    }

    public void setData(Object data) {
        this.data = data;
        // The data value only affects selection, so the rows get the state payload instead of a
        // full redraw.
        notifyStateChanged();
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
        // The hook runs after the notify, so subclasses see the new list.
        onDataChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public static abstract class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ItemListAdapter adapter;
        public Object item;

        public ItemHolder(ItemListAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            view.setOnClickListener(this);
        }

        /**
         * Final, so every bind is followed by a selection refresh after bindItem.
         */
        public final void bind(Object item) {
            this.item = item;
            bindItem(item);
            refreshSelected();
        }

        public abstract void bindItem(Object item);

        public abstract void refreshSelected();

        public ItemListAdapter getAdapter() {
            return adapter;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout changes,
            // and it is passed on unchanged.
            adapter.onItemClick(item, v, getAdapterPosition());
        }
    }
}
