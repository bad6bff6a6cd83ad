/*
 * Supplies the artwork for SelectableMusicAdapter rows through AlbumArtLoader. Songs use
 * loadMusicArt with the path from ArtworkPaths.musicPath(-1, false). Folders use the folder
 * artwork path of the parent of the set's path.
 */
package ui.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import artwork.AlbumArtLoader;

import artwork.ArtworkPaths;

import util.FileUtil;

public class MusicImageAdapter extends SelectableMusicAdapter {
    public MusicImageAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicImage(ImageView imageView, Music music) {
        AlbumArtLoader.loadMusicArt(imageView, music, ArtworkPaths.musicPath(-1, false));
    }

    @Override
    protected void loadSetImage(ImageView imageView, MusicSet musicSet) {
        AlbumArtLoader.loadPath(imageView, ArtworkPaths.forFolder(FileUtil.getParentPath(musicSet.getPath())));
    }
}
