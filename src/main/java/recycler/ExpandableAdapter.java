/*
 * Flattens a two-level list of groups and children into RecyclerView positions. refreshGroupCounts
 * takes a snapshot of each group's child count and of the total row count. getItemCount and locate
 * use only that snapshot, so the subclass's counts must be reread before RecyclerView hears of a
 * change. View type, holder creation and binding all go through locate to reach the subclass's
 * group or child methods.
 */
package recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter over groups and their children, laid out flat: each group row is
 * followed by its children. The child counts are cached; refreshGroupCounts rereads them.
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * Empty until the first refresh, so the adapter reports zero rows before then.
     */
    private int[] childCounts = new int[0];
    private int itemCount;

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List payloads);

    public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List payloads);

    /**
     * Rereads the group and child counts, for use before notifying a change of the rows.
     */
    public void refreshGroupCounts() {
        int groupCount = getGroupCount();
        childCounts = new int[groupCount];
        // The total starts with one row per group, and each group's children are then added.
        itemCount = groupCount;
        for (int i = 0; i < groupCount; i++) {
            childCounts[i] = getChildCount(i);
            itemCount += childCounts[i];
        }
    }

    /**
     * The counts are refreshed before notifying, so RecyclerView queries the new snapshot.
     */
    public void notifyGroupsChanged() {
        refreshGroupCounts();
        notifyDataSetChanged();
    }

    /**
     * The group of a flat position and the child inside it, -1 for the group row itself.
     */
    private int[] locate(int position) {
        // Walks the groups and subtracts each group row and its children. With child counts {2, 0,
        // 1}, position 3 gives {1, -1}, 4 gives {2, -1} and 5 gives {2, 0}. Each call costs time
        // in proportion to the number of groups.
        int pos = position;
        for (int g = 0; g < childCounts.length; g++) {
            if (pos == 0) {
                return new int[]{g, -1};
            }
            pos--;
            if (pos < childCounts[g]) {
                return new int[]{g, pos};
            }
            pos -= childCounts[g];
        }
        // Reached only for positions at or beyond the snapshot's total.
        throw new IndexOutOfBoundsException("position " + position + " of " + itemCount);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Routes to the payload overload with an empty list, so subclasses have a single bind
        // path.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        int[] location = locate(position);
        if (location[1] < 0) {
            onBindGroupViewHolder(holder, location[0], payloads);
        } else {
            onBindChildViewHolder(holder, location[0], location[1], payloads);
        }
    }
}
