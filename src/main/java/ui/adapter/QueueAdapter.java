/*
 * Shows a song queue in a RecyclerView with a numbered title, an artist, a favorite button and a
 * remove button, highlighting the current track. setSongs swaps the list and refreshes every row;
 * setCurrentMusic sends an "updateState" payload so bound rows only re-run refreshState.
 * currentMusic starts from AudioController at construction time. Clicks on the row, the remove
 * button and the favorite button all go to one ItemClickListener, which gets the clicked view and
 * the position to tell them apart.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.List;

import media.music.musicplayer.R;

import util.StateListUtils;
import util.DensityUtils;
import util.DimenUtil;
import util.ListUtils;
import util.ScreenUtils;

import theme.ThemeManager;

import listener.ItemClickListener;

import player.control.AudioController;
import player.control.MusicUtil;

public class QueueAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List songs;
    private Music currentMusic;
    private ItemClickListener itemClickListener;

    public QueueAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        currentMusic = AudioController.getInstance().getCurrentMusic();
    }


    @Override
    public int getItemCount() {
        return ListUtils.size(songs);
    }

    public void setCurrentMusic(Music music) {
        this.currentMusic = music;
        // The payload limits the rebind to selection and favorite state instead of a full bind.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setSongs(List songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = (Music) songs.get(position);
        ((QueueViewHolder) holder).bind(music);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // A partial update only refreshes the selection and favorite state
        if (payloads.contains("updateState")) {
            ((QueueViewHolder) holder).refreshState();
        } else {
            // With no matching payload, the base implementation falls back to the two-argument
            // onBindViewHolder, i.e. a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueViewHolder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView artistView;
        private final ImageView favoriteView;

        private final ImageView removeView;

        private Music music;

        public QueueViewHolder(View itemView) {
            super(itemView);

            favoriteView = itemView.findViewById(R.id.music_item_favorite);
            removeView = itemView.findViewById(R.id.music_item_remove);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);

            itemView.setOnClickListener(this);
            // One handler serves all three views; the view passed to onItemClick tells which was
            // tapped.
            removeView.setOnClickListener(this);
            favoriteView.setOnClickListener(this);

            // The title may use 66% of the screen width left after 128dp, e.g. 1080px at density
            // 3: (1080 - 384) * 0.66 = 459px.
            int width = (int) ((ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dp2px(itemView.getContext(), 128.0f)) * 0.66f);
            titleView.setMaxWidth(width);

            int accentColor = ThemeManager.getInstance().getTheme().getPrimaryColor();
            // White (-1) for the title and 0xB3FFFFFF for the artist are combined with the theme's
            // primary color by StateListUtils.mixColors.
            titleView.setTextColor(StateListUtils.mixColors(-1, accentColor));
            artistView.setTextColor(StateListUtils.mixColors(0xB3FFFFFF, accentColor));
        }

        void bind(Music music) {
            this.music = music;
            if (DimenUtil.isRtl(context)) {
                // In right-to-left layouts the row number follows the title, giving "Title. 3" and
                // "Artist - " instead of "3. Title" and " - Artist".
                titleView.setText(music.getTitle() + ". " + (getAdapterPosition() + 1));
                artistView.setText(music.getArtist() + " - ");
            } else {
                titleView.setText((getAdapterPosition() + 1) + ". " + music.getTitle());
                artistView.setText(" - " + music.getArtist());
            }
            refreshState();
        }

        void refreshState() {
            // Current-track and favorite state are recomputed from the fields each time, so a
            // payload rebind needs no new Music.
            boolean isCurrent = MusicUtil.isSameMusic(currentMusic, music);
            titleView.setSelected(isCurrent);
            artistView.setSelected(isCurrent);
            favoriteView.setSelected(music.isFavorite());
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(music, v, getAdapterPosition());
            }
        }
    }
}
