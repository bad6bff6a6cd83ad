/*
 * Concrete set-edit adapter whose rows load artwork. Folder sets (id -6) use their parent folder's
 * path, and other sets use their id and the grid mode. It also works out the grid row size from
 * the screen width, span count, padding and banner height.
 */
package ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

import media.music.musicplayer.R;

import display.ItemSizeUtil;
import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;
import util.DensityUtils;
import util.DimenUtil;
import util.FileUtil;
import util.ScreenUtils;

/**
 * 播放列表编辑适配器，支持列表和网格样式
 */
public class MusicSetGridAdapter extends MusicSetEditAdapter {

    public MusicSetGridAdapter(ActivityMusicSetEdit activityMusicSetEdit, MusicRecyclerView musicRecyclerView, List list, List list2) {
        super(activityMusicSetEdit, musicRecyclerView, list, list2);
    }

    @Override
    protected int getSpanSize(int i) {
        // Grid rows under a GridLayoutManager use pad = 2·dp(16) when selectable, else 2·dp(2).
        // Cell width = (screen − pad − pad·(spans−1)) / spans, and the row adds pad and the banner
        // height. Example: on a 1080 px screen with dp(2)=6, pad is 12; with 3 spans,
        // (1080−12−24)/3 = 348, giving 12 + 348 + banner.
        if (i == 2) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int extraHeight = DensityUtils.dp2px(activity, selectable ? 16.0f : 2.0f) * 2;
                int spacing = DensityUtils.dp2px(activity, selectable ? 16.0f : 2.0f) * 2;
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                return extraHeight + (((ScreenUtils.getScreenWidth(activity) - spacing) - (spacing * (spanCount - 1))) / spanCount) + DimenUtil.getDimen(activity, R.dimen.music_grid_banner_height);
            }
        }
        // Other view types, or a non-grid layout manager, use the plain list item height.
        return ItemSizeUtil.getItemHeight(activity);
    }

    @Override
    protected ItemViewHolder createViewHolder(View view) {
        return new GridViewHolder(view);
    }

    public class GridViewHolder extends ItemViewHolder {
        public GridViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindExtra(MusicSet musicSet, int i) {
            // Folder sets take their artwork from the parent of the path stored in the name.
            if (musicSet.getId() == -6) {
                AlbumArtLoader.loadSet(imageView, musicSet, ArtworkPaths.getFolderArtwork(FileUtil.getParentPath(musicSet.getName())));
            } else {
                AlbumArtLoader.loadSet(imageView, musicSet, ArtworkPaths.getSetArtwork(musicSet.getId(), gridMode));
            }
        }
    }
}
