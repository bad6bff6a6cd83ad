package artwork;

import media.music.musicplayer.R;

/**
 * The default artwork (a drawable resource) shown while an item's own artwork loads, or when it
 * has none. Music sets are told apart by their id: -6 folders, -5 albums, -4 artists, 1 the
 * favourites, above 1 playlists; -1 and every other id stands for songs.
 */
public final class ArtworkPaths {

    private ArtworkPaths() {
    }

    /**
     * @param large the artwork fills a large view (a grid tile, a header) rather than a list row
     */
    public static int forType(int setId, boolean large) {
        if (setId == -6) {
            return R.drawable.main_folder;
        } else if (setId == -4) {
            return R.drawable.ic_more_artist;
        } else if (setId == 1) {
            return R.drawable.main_favourite;
        } else if (setId > 1) {
            return R.drawable.main_list;
        }
        return large ? R.drawable.default_album_identify_large : R.drawable.vector_album_error;
    }

    public static int getPath(int setId, boolean large) {
        return forType(setId, large);
    }

    public static int getOptions(int setId, boolean large) {
        return forType(setId, large);
    }

    public static int musicPath(int setId, boolean large) {
        return forType(setId, large);
    }

    public static int getDefaultArt(int setId, boolean grid) {
        return forType(setId, grid);
    }

    public static int getSetArtwork(int setId, boolean grid) {
        return forType(setId, grid);
    }

    /**
     * For the large header of a music set.
     */
    public static int getPath(int setId) {
        return forType(setId, true);
    }

    /**
     * For a song.
     */
    public static int getPath(boolean large) {
        return forType(-1, large);
    }

    public static int forMusic() {
        return forType(-1, false);
    }

    public static int getDefaultAlbumArt() {
        return forType(-5, false);
    }

    /**
     * For an entry of a file browser: a folder or a file.
     */
    public static int getDefaultArtwork(boolean directory) {
        return forType(directory ? -6 : -1, false);
    }

    public static int getDefault() {
        return forType(-6, false);
    }

    /**
     * For the folder with the given path or name; every folder shares one picture.
     */
    public static int getFolderArtwork(String folder) {
        return forType(-6, false);
    }

    public static int forFolder(String folder) {
        return forType(-6, false);
    }
}
