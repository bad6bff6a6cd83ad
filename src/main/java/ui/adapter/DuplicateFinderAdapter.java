/*
 * Shows groups of duplicate tracks as an expandable list. Each group row shows one track, and when
 * expanded its children list the individual files by file name and size, numbered from 1.
 * Expansion state lives in each DuplicateGroup; getChildCount reports zero for collapsed groups,
 * so the ExpandableAdapter base counts only the open ones. Tapping a group flips that state and
 * sends the insert or remove notifications for its children itself. Selection is held by the
 * MusicSelector: child rows read and toggle it there, and refreshSelection redraws only the marks
 * through the "updateState" payload.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.List;

import app.ui.common.MusicSelector;
import artwork.AlbumArtLoader;
import recycler.ExpandableAdapter;
import theme.ThemeManager;
import util.DateFormatUtil;
import util.FileUtil;
import util.ListUtils;
import player.control.MusicUtil;
import common.DuplicateGroup;

import media.music.musicplayer.R;

public class DuplicateFinderAdapter extends ExpandableAdapter {

    private final LayoutInflater inflater;
    private final MusicSelector listener;
    private List groups;

    public DuplicateFinderAdapter(LayoutInflater inflater, MusicSelector listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public int getChildCount(int groupPosition) {
        DuplicateGroup group = (DuplicateGroup) groups.get(groupPosition);
        // A collapsed group reports 0 children so its rows drop out of the flat list, while
        // group.getChildCount keeps the real size.
        return !group.isExpanded() ? 0 : group.getChildCount();
    }

    @Override
    public int getGroupCount() {
        return ListUtils.size(groups);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List payloads) {
        DuplicateGroup group = (DuplicateGroup) groups.get(groupPosition);
        ((ChildHolder) holder).bindChild(group.getChild(childPosition), childPosition);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List payloads) {
        DuplicateGroup group = (DuplicateGroup) groups.get(groupPosition);
        ((GroupHolder) holder).bindGroup(group);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
        return new ChildHolder(inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new GroupHolder(inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only child rows carry a selection mark, so group rows in the range are skipped. Any
        // other payload, or none, goes to the base adapter's binding.
        if (payloads.contains("updateState")) {
            if (holder instanceof ChildHolder) {
                ((ChildHolder) holder).updateSelected();
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void refreshSelection() {
        // Covers every flat position, groups and children alike, since this adapter does not track
        // which children are visible.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setGroups(List groups) {
        this.groups = groups;
        // Replaces the groups and asks the base adapter to rebuild from them.
        notifyGroupsChanged();
    }

    private final class ChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView menu;
        private final TextView title;
        private final TextView artist;
        private final TextView number;

        private Music music;

        public ChildHolder(View view) {
            super(view);
            number = view.findViewById(R.id.music_item_number);
            menu = view.findViewById(R.id.music_item_menu);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            view.setOnClickListener(this);
        }

        void bindChild(Music music, int childPosition) {
            this.music = music;
            title.setText(FileUtil.getFileName(music.getPath()));
            // The second line shows the file size, not the artist.
            artist.setText(DateFormatUtil.format(music.getSize(), null));
            // childPosition starts at 0, so the first file is shown as 1.
            number.setText(String.valueOf(childPosition + 1));
            updateSelected();
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void updateSelected() {
            // Selection is read from the MusicSelector on every bind, so recycled rows show the
            // right mark.
            menu.setSelected(listener.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // Sends the opposite of the mark currently shown. The mark itself is not changed here;
            // it follows the selector on the next updateState or full bind.
            listener.setSelected(music, !menu.isSelected());
        }
    }

    private final class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView artist;
        private final ImageView cover;
        private final TextView title;
        private final ImageView menu;
        private DuplicateGroup group;

        public GroupHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.music_item_album);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            menu = view.findViewById(R.id.music_item_menu);
            view.setOnClickListener(this);
        }

        private void scrollIntoView(ViewParent parent, int position) {
            // Acts only on a RecyclerView with a LinearLayoutManager; any other parent or manager
            // is ignored.
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Scrolls only when the first new child is below the last fully visible row.
                    // With the group at 4, children start at 5: if rows up to 5 are fully visible
                    // nothing moves, and if only up to 4 the list scrolls to 5.
                    if (position > layoutManager.findLastCompletelyVisibleItemPosition()) {
                        layoutManager.scrollToPosition(position);
                    }
                }
            }
        }

        void bindGroup(DuplicateGroup group) {
            this.group = group;
            Music music = group.getMusic();
            title.setText(music.getTitle());
            // Duration, then a space and the artist, on one line.
            artist.setText(MusicUtil.formatDuration(artist.getContext(), music.getDuration()));
            artist.append(" " + music.getArtist());
            AlbumArtLoader.loadMusic(cover, music, 4);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // The old state decides below whether children are being shown or hidden.
            boolean expanded = group.isExpanded();
            group.setExpanded(!expanded);
            int childCount = group.getChildCount();
            // A group with no children only flips its flag; no rows are inserted or removed.
            if (childCount > 0) {
                // Runs after the flag flip and before the notify, so the base adapter's counts
                // already reflect the new state.
                refreshGroupCounts();
                // Children sit right after their group: a group at flat position 3 with 2 children
                // uses positions 4 and 5.
                int pos = getAdapterPosition() + 1;
                if (!expanded) {
                    notifyItemRangeInserted(pos, childCount);
                    scrollIntoView(itemView.getParent(), pos);
                } else {
                    notifyItemRangeRemoved(pos, childCount);
                }
            }
        }
    }
}
