/*
 * Feeds a looping pager of now-playing control pages, each showing one track's circular album art,
 * its title, and either its artist or a swipe hint. setMusics supplies the list, and bindHolder
 * and updatePages fill each holder from the track at the holder's position. setLoopEnabled and
 * setShuffleEnabled only rewrite the artist line of the holders that already exist. The hint
 * replaces the artist only while loop and shuffle are both on and there is more than one page. A
 * tap on a page goes to the listener from setClickListener, or opens the play screen when none is
 * set.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import artwork.AlbumArtLoader;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.ListUtils;
import player.control.MusicUtil;
import helper.AppSettings;

import media.music.musicplayer.R;

public class ControlPagerAdapter extends LoopPagerAdapter {

    private LayoutInflater inflater;
    private List musics;
    private boolean loopEnabled;
    private boolean shuffleEnabled;
    private View.OnClickListener clickListener;

    public ControlPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // Shuffle starts from the saved setting, while loop starts false until setLoopEnabled is
        // called.
        shuffleEnabled = AppSettings.getInstance().isShuffleEnabled();
    }

    private void refreshPages() {
        List<PageHolder> holders = getHolders();
        for (PageHolder holder : holders) {
            ((ControlPageHolder) holder).updateArtistText(isLoopEnabled());
        }
    }

    private boolean isLoopEnabled() {
        // With loop and shuffle both true, one track gives false and two or more give true, so a
        // single page never shows the swipe hint.
        return loopEnabled && shuffleEnabled && getCount() > 1;
    }

    /**
     * Rebinds every live holder to the track now at its position. The list must be set and must
     * cover each holder's position.
     */
    public void updatePages() {
        List<PageHolder> holders = getHolders();
        for (PageHolder holder : holders) {
            ((ControlPageHolder) holder).bindMusic((Music) musics.get(holder.getPosition()), isLoopEnabled());
        }
    }

    public void scrollToMusic(LoopViewPager viewPager, Music music) {
        int scrollTo = MusicUtil.indexOf(musics, music);
        // Moves only when the page differs, and without animation, so selecting the track already
        // shown does nothing.
        if (viewPager.getCurrentItem() != scrollTo) {
            viewPager.setCurrentItem(scrollTo, false);
        }
    }

    public void setMusics(List musics) {
        // 若只有2首，就添加为4首
        if (ListUtils.size(musics) == 2) {
            // Two tracks [A, B] become the new list [A, B, A, B], and the caller's list is not
            // changed. Any other size is kept by reference.
            this.musics = new ArrayList(4);
            this.musics.addAll(musics);
            this.musics.addAll(musics);
        } else {
            this.musics = musics;
        }
        // Signals the base pager adapter that the list was replaced.
        notifyDataChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShuffleEnabled(boolean shuffleEnabled) {
        this.shuffleEnabled = shuffleEnabled;
        refreshPages();
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        refreshPages();
    }

    @Override
    public int getCount() {
        return ListUtils.size(musics);
    }

    @Override
    public boolean isItemChanged(PageHolder holder) {
        ControlPageHolder controlPageHolder = (ControlPageHolder) holder;
        Music item = (Music) musics.get(holder.getPosition());
        // A holder is rebound when it has no track yet or when the id at its position differs from
        // its own. An equal id leaves the page as it is.
        return controlPageHolder.music == null || item.getId() != controlPageHolder.music.getId();
    }

    @Override
    public void bindHolder(PageHolder holder) {
        Music music = (Music) musics.get(holder.getPosition());
        ((ControlPageHolder) holder).bindMusic(music, isLoopEnabled());
    }

    @Override
    public PageHolder createHolder(int position) {
        // The position is not used here because the track is attached later in bindHolder; the
        // view is inflated without a parent.
        return new ControlPageHolder(inflater.inflate(R.layout.item_main_control_pager, null));
    }

    public Music getMusic(int position) {
        return (Music) musics.get(position);
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    private class ControlPageHolder extends PageHolder implements View.OnClickListener {
        MarqueeTextView artist;
        ImageView cover;
        Music music;
        MarqueeTextView title;

        ControlPageHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_main_control_title);
            artist = view.findViewById(R.id.item_main_control_artist);
            cover = view.findViewById(R.id.item_main_control_album);
            // Marquee scrolling is turned off for both text lines.
            title.setHorizontalScrollable(false);
            artist.setHorizontalScrollable(false);
            view.setOnClickListener(this);
        }

        void bindMusic(Music music, boolean loop) {
            this.music = music;
            AlbumArtLoader.loadCircleAlbum(cover, music, R.drawable.notify_default_album_circle);
            title.setText(music.getTitle());
            updateArtistText(loop);
            // Theme is reapplied after the text and art are set, on every bind.
            ThemeManager.getInstance().applyTheme(view);
        }

        void updateArtistText(boolean loop) {
            if (loop) {
                artist.setText(R.string.sliding_to_swtich);
            } else {
                // Before any track is bound, the literal "unknown" is shown instead of an artist.
                artist.setText(music != null ? music.getArtist() : "unknown");
            }
        }

        @Override
        public void onClick(View v) {
            // The outer listener is read at click time, so a later setClickListener also applies
            // to pages that already exist.
            if (clickListener != null) {
                clickListener.onClick(v);
            } else {
                AndroidUtil.start(v.getContext(), MusicPlayActivity.class);
            }
        }
    }

    public void updatePlayState(ThemeSkin themeSkin) {
        // Applies the given skin to each page that currently has a holder.
        for (PageHolder holder : getHolders()) {
            ThemeManager.getInstance().applySkin(holder.view, themeSkin, null);
        }
    }
}
