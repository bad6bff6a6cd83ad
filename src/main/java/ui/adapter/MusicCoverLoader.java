/*
 * Supplies artwork for FolderListAdapter: each song's cover is loaded through AlbumArtLoader using
 * the music artwork paths, and each set gets a default image from the folder artwork path keyed by
 * the file-name part of the set's name.
 */
package ui.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;
import util.FileUtil;

public class MusicCoverLoader extends FolderListAdapter {
  public MusicCoverLoader(BaseActivity activity) {
    super(activity);
  }

  @Override
  protected void loadMusicImage(ImageView imageView, Music music) {
    AlbumArtLoader.loadMusic(imageView, music, ArtworkPaths.forMusic());
  }

  @Override
  protected void loadSetImage(ImageView imageView, MusicSet set) {
    AlbumArtLoader.loadDefault(imageView, ArtworkPaths.forFolder(FileUtil.getFileName(set.getName())));
  }
}
