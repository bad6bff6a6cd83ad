/*
 * Binds a looping pager to AudioController's play list. Construction and refresh load the list and
 * move to the playing track. A page is rebound only when its track id differs from the one it
 * shows, and a user swipe finds the page's track in the full play list to play it. The adapter
 * attaches itself to the pager in the constructor.
 */
package app.ui.common;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;

import java.util.List;

import player.control.AudioController;
import player.control.MusicUtil;
import util.ListUtils;

/**
 * Drive mode's pager of the play queue: each page shows a track's title and artist. Swiping to
 * a page plays its track; the pager follows the track that plays.
 */
public class MusicInfoAdapter extends LoopPagerAdapter implements LoopViewPager.OnPageChangeListener {
    private final LoopViewPager pager;
    /**
     * Raw list of Music, cast on each read. refresh replaces it whole rather than editing it. Its
     * positions come from getPlayList(false), while onPageSelected looks tracks up in
     * getPlayList(true), so a page position need not equal a play list index.
     */
    private List musics;

    private static class InfoHolder extends PageHolder {
        final TextView title;
        final TextView artist;
        /**
         * The track last bound here, compared by id in isItemChanged.
         */
        Music music;

        InfoHolder(LinearLayout view, TextView title, TextView artist) {
            super(view);
            this.title = title;
            this.artist = artist;
        }
    }

    public MusicInfoAdapter(LoopViewPager pager) {
        this.pager = pager;
        // Loaded before setAdapter, so getCount already has the real size when the pager attaches.
        musics = AudioController.getInstance().getPlayList(false);
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
        updateMusic(AudioController.getInstance().getCurrentMusic());
    }

    /**
     * Reloads the queue, for example after it was edited.
     */
    public void refresh() {
        musics = AudioController.getInstance().getPlayList(false);
        // Notifies the pager before moving, so the index that updateMusic computes refers to the
        // new list.
        notifyDataChanged();
        updateMusic(AudioController.getInstance().getCurrentMusic());
    }

    /**
     * The play mode changed, which may reorder the queue.
     */
    public void refreshState() {
        refresh();
    }

    /**
     * Moves to the page of the track now playing.
     */
    public void updateMusic(Music music) {
        int index = MusicUtil.indexOf(musics, music);
        // A track that is not in the list (a negative index) leaves the page where it is. The move
        // is made without animation.
        if (index >= 0 && pager.getCurrentItem() != index) {
            pager.setCurrentItem(index, false);
        }
    }

    @Override
    public int getCount() {
        return ListUtils.size(musics);
    }

    @Override
    public boolean isItemChanged(PageHolder holder) {
        Music music = ((InfoHolder) holder).music;
        // A holder with no track yet always rebinds. Otherwise a page rebinds only when the track
        // at its position has a different id, for example id 9 where id 7 was bound.
        return music == null || music.getId() != ((Music) musics.get(holder.getPosition())).getId();
    }

    @Override
    public void bindHolder(PageHolder holder) {
        InfoHolder infoHolder = (InfoHolder) holder;
        Music music = (Music) musics.get(holder.getPosition());
        infoHolder.music = music;
        infoHolder.title.setText(music.getTitle());
        infoHolder.artist.setText(music.getArtist());
    }

    @Override
    public PageHolder createHolder(int position) {
        LinearLayout layout = new LinearLayout(pager.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = createText(22);
        TextView artist = createText(15);
        // The artist line shows at 70% opacity under the title.
        artist.setAlpha(0.7f);
        layout.addView(title);
        layout.addView(artist);
        return new InfoHolder(layout, title, artist);
    }

    private TextView createText(float sizeSp) {
        TextView text = new TextView(pager.getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTextColor(0xffffffff);
        text.setSingleLine(true);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A page the user swiped to plays its track, looked up in the full play list.
     */
    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // Moves not made by the user are ignored, so following the playing track does not start it
        // again. The bound check covers a position past the end of a list that has shrunk.
        if (!fromUser || position >= getCount()) {
            return;
        }
        // The track comes from the pager's list, and its index is taken in getPlayList(true), so
        // the number passed to setMusicList counts positions in that list.
        int index = MusicUtil.indexOf(AudioController.getInstance().getPlayList(true), (Music) musics.get(position));
        AudioController.getInstance().setMusicList(null, index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
