/*
 * Feeds a list the play queue that AudioController returns when the adapter is built, one row per
 * song with its title and artist. The text colours come from the WidgetStyle and depend on whether
 * its background is dark. The list reference is read only in the constructor. setStyle swaps the
 * style and triggers a redraw, so only the colours change.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.List;

import media.music.musicplayer.R;
import player.control.AudioController;
import widget.WidgetStyle;

/**
 * The play queue as shown in the queue widget's preview: title and artist of each song, coloured
 * by the style's background.
 */
public class WidgetQueueAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Music> queue;
    private WidgetStyle style;

    public WidgetQueueAdapter(LayoutInflater inflater, WidgetStyle style) {
        this.inflater = inflater;
        this.style = style;
        // getPlayList(false) is cast to List<Music>; a null result is tolerated, and getCount then
        // reports 0 rows.
        this.queue = (List<Music>) AudioController.getInstance().getPlayList(false);
    }

    public void setStyle(WidgetStyle style) {
        this.style = style;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return queue == null ? 0 : queue.size();
    }

    @Override
    public Music getItem(int position) {
        return queue.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the queue rather than a
        // particular song.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered; inflate gets parent for layout params but
        // false, so the list attaches the row itself.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.widget_queue_item, parent, false);
        TextView title = view.findViewById(R.id.widget_title);
        TextView artist = view.findViewById(R.id.widget_artist);
        Music music = getItem(position);
        // The dark flag is read for each row, so a style passed to setStyle shows in the redraw
        // that it requests.
        boolean dark = style.getBackground().isDark();
        title.setText(music.getTitle());
        artist.setText(music.getArtist());
        title.setTextColor(style.getColor(R.id.widget_title, dark));
        artist.setTextColor(style.getColor(R.id.widget_artist, dark));
        return view;
    }
}
