/*
 * Shows search results in a RecyclerView by flattening the sections into one list of rows. Each
 * section with at least one match adds its header object and then its visible items. setSections
 * and setQuery both refilter every section and rebuild that list. A header's toggle flips the
 * section's expanded state and rebuilds the list again. Positions and view types are read only
 * from the rows list, so rows must be rebuilt after any change to the sections.
 */
package search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;
import helper.MusicSetUtil;
import media.music.musicplayer.R;
import player.control.AudioController;
import theme.ThemeManager;
import theme.ThemeSkin;

/**
 * The search results: for each section with matches, a header row (title, count, and a toggle
 * that expands or collapses it) and then its visible items. Taps on a row or its menu button go to
 * the OnItemClickListener with the tapped view.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Song and set rows share one item layout, but they get separate types so getItemViewType can
     * tell them apart.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_SET = 2;

    public interface OnItemClickListener {
        void onItemClick(View view, FolderListItem item);
    }

    private final LayoutInflater inflater;
    /**
     * Every section passed in, in order. A section with no matches stays here but adds no rows.
     */
    private final List<SearchSection> sections = new ArrayList<>();
    /** The rows shown: a SearchSection for a header, a FolderListItem for an item. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * The query starts empty, and SearchSection.setQuery matches nothing on an empty query, so no
     * rows show until text is entered.
     */
    private String query = "";
    private OnItemClickListener listener;

    public SearchAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<SearchSection> getSections() {
        return sections;
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * The sections are copied into the adapter's own list, so later changes to the caller's list
     * have no effect; null is treated as an empty list.
     */
    public void setSections(List<SearchSection> list) {
        sections.clear();
        if (list != null) {
            sections.addAll(list);
        }
        applyQuery();
    }

    /** Filters every section on the (trimmed, lowercased) text; empty text clears the results. */
    public void setQuery(String query) {
        this.query = query == null ? "" : query;
        applyQuery();
    }

    private void applyQuery() {
        // Each section is refiltered before the rows are rebuilt, so buildRows reads the current
        // matches.
        for (SearchSection section : sections) {
            section.setQuery(query);
        }
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        for (SearchSection section : sections) {
            // A section with no matches gets no header either. For example, a query that matches
            // only two songs yields 3 rows: the songs header and the two songs.
            if (section.getAllItems().isEmpty()) {
                continue;
            }
            rows.add(section);
            rows.addAll(section.getVisibleItems());
        }
        // Every row is rebound, because a filter or a toggle can shift rows anywhere in the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof SearchSection) {
            return TYPE_HEADER;
        }
        return ((FolderListItem) row).isMusic() ? TYPE_MUSIC : TYPE_SET;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.search_section_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The theme is applied on every bind, so a recycled view takes on the current skin.
        ThemeManager.getInstance().applyTheme(holder.itemView);
        ThemeSkin skin = ThemeManager.getInstance().getCurrentSkin();
        Object row = rows.get(position);
        // The holder class always fits the row object, because both follow from the view type
        // chosen in getItemViewType for this position.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind((SearchSection) row, skin);
        } else {
            ((ItemHolder) holder).bind((FolderListItem) row, skin);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView toggleView;
        /**
         * Holds the section last bound, so the toggle acts on whichever section the recycled
         * header shows now.
         */
        SearchSection section;

        HeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.search_section_title);
            toggleView = view.findViewById(R.id.search_section_toggle);
            toggleView.setOnClickListener(this);
        }

        void bind(SearchSection section, ThemeSkin skin) {
            this.section = section;
            // The count is all matches, not only the visible ones. For example, 7 matches in a
            // collapsed section still read "Title (7)", with 3 rows below the header.
            titleView.setText(itemView.getContext().getString(section.getTitleRes()) + " (" + section.getAllItems().size() + ")");
            titleView.setTextColor(skin.getThemeColor());
            // The toggle appears only when there are more than COLLAPSED_COUNT matches; with 3 or
            // fewer, collapsing would hide nothing.
            toggleView.setVisibility(section.isExpandable() ? View.VISIBLE : View.GONE);
            toggleView.setText(section.isExpanded() ? "\u25B2" : "\u25BC");
            toggleView.setTextColor(skin.getTextColor());
        }

        @Override
        public void onClick(View v) {
            // Rebuilding the rows after the flip inserts the hidden matches after this header, or
            // removes them.
            section.setExpanded(!section.isExpanded());
            buildRows();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView albumView;
        final TextView titleView;
        final TextView artistView;
        final ImageView menuView;
        /**
         * Row taps and menu taps both reach the same listener; the view passed along lets the
         * listener tell them apart.
         */
        FolderListItem item;

        ItemHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            menuView = view.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        void bind(FolderListItem item, ThemeSkin skin) {
            this.item = item;
            titleView.setText(item.getTitle());
            int titleColor = skin.getTextColor();
            if (item instanceof HiddenFolderItem) {
                Music music = ((HiddenFolderItem) item).getMusic();
                // For a song row, the second line is the artist alone, or "Artist - Album" when
                // the album is non-empty.
                AlbumArtLoader.loadMusic(albumView, music, ArtworkPaths.forMusic());
                String album = music.getAlbum();
                artistView.setText(album == null || album.isEmpty() ? music.getArtist() : music.getArtist() + " - " + album);
                // The song now playing is shown in the theme colour.
                if (music.equals(AudioController.getInstance().getCurrentMusic())) {
                    titleColor = skin.getThemeColor();
                }
            } else {
                // Any row that is not a song is cast to MusicSetItem.
                MusicSet set = ((MusicSetItem) item).getMusicSet();
                AlbumArtLoader.loadMusicSet(albumView, set, ArtworkPaths.getDefaultArt(set.getId(), false));
                // A set with id -6 shows getDescription, which is its path or name, instead of the
                // summary from MusicSetUtil.
                artistView.setText(set.getId() == -6 ? item.getDescription() : MusicSetUtil.getMusicSetDesc(set));
            }
            // The colour is set on every bind, so a recycled row that showed the playing song
            // returns to the plain text colour.
            titleView.setTextColor(titleColor);
        }

        @Override
        public void onClick(View v) {
            // item is null only before the first bind, and without a listener taps do nothing.
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
