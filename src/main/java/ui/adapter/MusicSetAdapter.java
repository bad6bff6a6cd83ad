/*
 * Searchable list of music sets built on SearchableItemListAdapter. matchesFilter passes each item
 * through matches. Every row uses one view type and a MusicSetViewHolder. The holder hides the
 * menu button and the size view, and highlights the adapter's filter text in the title and info
 * lines with the theme's accent color.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.MusicSet;

import media.music.musicplayer.R;

import util.FileUtil;

import util.ColorStateUtil;

import common.TextStyleHelper;

import helper.MusicSetUtil;

import theme.ThemeManager;

import theme.ThemeSkin;

import artwork.AlbumArtLoader;

import player.control.MusicUtil;

public class MusicSetAdapter extends SearchableItemListAdapter {
    public MusicSetAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public boolean matches(MusicSet musicSet, String filterText) {
        // Only the path is lower-cased, so a match needs filterText already in lower case. A set
        // with a null path never matches.
        return musicSet.getPath() != null && musicSet.getPath().toLowerCase().contains(filterText);
    }

    @Override
    public MusicSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSetViewHolder(this, inflater.inflate(
                R.layout.activity_music_select_item, parent, false));
    }

    @Override
    protected int getSpanSize(int position) {
        return ColorStateUtil.getColor(inflater.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same view type, 2, so all rows share MusicSetViewHolder.
        return 2;
    }

    @Override
    public boolean matchesFilter(Object item, String filterText) {
        return matches((MusicSet) item, filterText);
    }

    public static class MusicSetViewHolder extends ItemHolder {
        private final ImageView musicImage;
        private final TextView titleText;
        private final TextView infoText;
        private final ImageView moreButton;

        public MusicSetViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            musicImage = itemView.findViewById(R.id.music_item_image);
            moreButton = itemView.findViewById(R.id.music_item_menu);
            // The menu button is made unclickable here and hidden below, so it never takes taps.
            moreButton.setClickable(false);
            titleText = itemView.findViewById(R.id.music_item_title);
            infoText = itemView.findViewById(R.id.music_item_artist);
            TextStyleHelper.applyStyle(titleText, infoText);

            moreButton.setVisibility(View.GONE);
            View durationView = itemView.findViewById(R.id.music_item_size);
            // The size view is looked up by id and hidden only if the inflated layout has one.
            if (durationView != null) {
                durationView.setVisibility(View.GONE);
            }
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void refreshSelected() {

        }

        @Override
        public void bindItem(Object item) {
            bindSet((MusicSet) item);
        }

        public void bindSet(MusicSet musicSet) {
            ThemeSkin theme = ThemeManager.getInstance().getTheme();
            AlbumArtLoader.loadSetArt(musicImage, musicSet, 1);
            MusicSetAdapter adapter = (MusicSetAdapter) getAdapter();
            // Sets with id -6 take the folder name of their path as title and the full path as the
            // info line, both highlighted. All other sets show the path as title and
            // MusicSetUtil's set info below it, which is not highlighted.
            if (musicSet.getId() == -6) {
                titleText.setText(MusicUtil.formatTitle(FileUtil.getFolderName(musicSet.getPath()),
                        adapter.getFilterText(), theme.getAccentColor()));
                infoText.setText(MusicUtil.formatTitle(musicSet.getPath(),
                        adapter.getFilterText(), theme.getAccentColor()));
            } else {
                titleText.setText(MusicUtil.formatTitle(musicSet.getPath(),
                        adapter.getFilterText(), theme.getAccentColor()));
                infoText.setText(MusicSetUtil.getSetInfo(musicSet));
            }
        }
    }
}
