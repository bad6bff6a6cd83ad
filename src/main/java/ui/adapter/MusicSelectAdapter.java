/*
 * Provides a multi-select song picker with two selections. selectedMusics holds preselected songs,
 * which are shown checked but disabled. The inherited selected collection holds the current picks.
 * Filtering matches the query against lowercased titles and artists. Each holder highlights the
 * filter text and shows size, date or duration depending on the sort key passed to setData.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.entity.Music;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import artwork.AlbumArtLoader;
import common.TextStyleHelper;
import player.control.MusicUtil;
import util.ColorStateUtil;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.StateListUtils;

import media.music.musicplayer.R;

public class MusicSelectAdapter extends MultiSelectAdapter {
    /**
     * Chooses which extra value bindMusic shows in sizeView: "size", "date" or "duration"; any
     * other value hides it.
     */
    private String sortKey;
    private final Set selectedMusics;

    public MusicSelectAdapter(LayoutInflater inflater) {
        super(inflater);
        selectedMusics = new HashSet();
    }

    public boolean isSelected(Music music) {
        return selectedMusics.contains(music);
    }

    public boolean matchesQuery(Music music, String query) {
        // Only the fields are lowercased, so the query must already be lowercase. A null title or
        // artist never matches; for example, "love" matches the title "Lovesong".
        return music.getTitle() != null && music.getTitle().toLowerCase().contains(query) || music.getArtist() != null && music.getArtist().toLowerCase().contains(query);
    }

    public boolean isAllSelected() {
        // Returns false when nothing is picked or the list is empty, even if every song is
        // preselected.
        if (!selected.isEmpty() && items != null && !items.isEmpty()) {
            for (Object item : items) {
                // The call with an Object argument goes to the inherited selection check. A song
                // counts as selected when it is either preselected or picked: with A preselected
                // and B picked, [A, B] is all selected.
                if (!isSelected((Music) item) && !isSelected(item)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public MusicSelectAdapter.MusicSelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicSelectAdapter.MusicSelectHolder(this, inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    public void setSelectedMusics(List musics) {
        selectedMusics.clear();
        // Replaces the preselected songs without refreshing rows; they update on the next bind or
        // state refresh.
        selectedMusics.addAll(musics);
    }

    public void selectAll(boolean selectAll) {
        if (items != null) {
            if (selectAll) {
                // Preselected songs are removed right after adding everything, so they never end
                // up among the picks.
                selected.addAll(items);
                selected.removeAll(selectedMusics);
            } else {
                selected.removeAll(new HashSet(items));
            }
        }

        notifyStateChanged();
    }

    public void setData(List data, String key) {
        sortKey = key;
        // The key is stored before the items are set, so the rows bound for the new data use it.
        super.setItems(data);
    }

    @Override
    protected int getSpanSize(int position) {
        // Each item spans the full span count, so every song takes a whole row.
        return ColorStateUtil.getSpanCount(inflater.getContext());
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // Row selection views are refreshed whenever the data changes.
        notifyStateChanged();
    }

    @Override
    public boolean matchesFilter(Object item, String query) {
        return matchesQuery((Music) item, query);
    }

    public static class MusicSelectHolder extends ItemListAdapter.ItemHolder {
        private final ImageView imageView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView durationView;
        private final TextView sizeView;

        public MusicSelectHolder(ItemListAdapter adapter, @NonNull View itemView) {
            super(adapter, itemView);
            imageView = itemView.findViewById(R.id.music_item_image);
            menuView = itemView.findViewById(R.id.music_item_menu);
            // The check view ignores taps so that they reach the row.
            menuView.setClickable(false);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            sizeView = itemView.findViewById(R.id.music_item_size);
            TextStyleHelper.applyStyle(titleView, artistView);
            // Views with the key selectBox get a state-based tint from the skin's checkbox color
            // and accent color; returning false leaves every other key to the default theming.
            ThemeManager.getInstance().applyTheme(itemView, (skin, key, view) -> {
                if ("selectBox".equals(key)) {
                    if (view instanceof ImageView) {
                        int color = ColorStateUtil.getCheckboxColor(skin.isLight());
                        ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createColorStateList(color, skin.getAccentColor(), color));
                    }
                    return true;
                }
                return false;
            });
        }

        @Override
        public void refreshSelected() {
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            // A preselected song's row is disabled and its check is shown selected at 20% alpha.
            // Any other row is enabled and its check follows the current picks.
            if (adapter.isSelected((Music) item)) {
                itemView.setEnabled(false);
                menuView.setSelected(true);
                menuView.setAlpha(0.2F);
            } else {
                itemView.setEnabled(true);
                menuView.setAlpha(1.0F);
                menuView.setSelected(adapter.isSelected(item));
            }
        }

        @Override
        public void bindItem(Object item) {
            bindMusic((Music) item);
        }

        public void bindMusic(Music music) {
            ThemeSkin themeSkin = ThemeManager.getInstance().getCurrentSkin();
            AlbumArtLoader.loadMusicIcon(imageView, music, 1);
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            titleView.setText(MusicUtil.highlight(music.getTitle(), adapter.getFilterText(), themeSkin.getAccentColor()));
            artistView.setText(MusicUtil.highlight(music.getArtist(), adapter.getFilterText(), themeSkin.getAccentColor()));
            // The null check covers item layouts that have no size view.
            if (sizeView != null) {
                if ("size".equals(adapter.sortKey)) {
                    sizeView.setText(MusicUtil.formatSize(sizeView.getContext(), music.getSize()));
                    sizeView.setVisibility(View.VISIBLE);
                } else if ("date".equals(adapter.sortKey)) {
                    sizeView.setText(MusicUtil.formatDate(music.getDate()));
                    sizeView.setVisibility(View.VISIBLE);
                } else if ("duration".equals(adapter.sortKey)) {
                    sizeView.setText(MusicUtil.formatDuration(music.getDuration()));
                    sizeView.setVisibility(View.VISIBLE);
                } else {
                    sizeView.setVisibility(View.GONE);
                }
            }
        }
    }
}
