/*
 * Every public method starts a Glide load into an image view; the methods differ only in the model
 * they load and in the default drawables they use. Songs and music sets go through request(),
 * which picks the custom artwork file when it exists and otherwise builds an AudioArt model.
 * with() prepends a model loader for AudioArt to Glide's registry once per process. That loader's
 * fetcher reads the picture embedded in the file and falls back to the media store's album art
 * stream. Any failure reaches Glide as a load failure, so the error drawable shows.
 */
package artwork;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import dialog.ArtworkDialog;
import media.music.musicplayer.R;

/**
 * Loads artwork into image views with Glide. A song's artwork is the picture embedded in its
 * audio file, else the media store's picture of its album; a music set's artwork is that of the
 * song its getAlbum() names. A custom artwork chosen in the artwork dialog comes first.
 * The default artwork shows while loading and when there is none.
 * <p>
 * Where a method takes an int "art", a drawable resource id is the default artwork itself, and
 * a small number is a music set id whose default {@link ArtworkPaths#forType} picks.
 */
public final class AlbumArtLoader {

    /**
     * Base of the media store album art uri; the album id is appended both in loadAlbumId and in
     * the fetcher's fallback stream.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Set once the AudioArt loader is in Glide's registry; read and written only under the class
     * lock in with().
     */
    private static boolean registered;

    private AlbumArtLoader() {
    }

    // Songs

    public static void loadMusic(ImageView view, Music music, int art) {
        // The same default drawable serves as placeholder while loading and as error image when
        // the fetcher finds no picture or fails.
        request(view, music).placeholder(defaultArt(art)).error(defaultArt(art)).into(view);
    }

    public static void load(ImageView view, Music music, int art) {
        loadMusic(view, music, art);
    }

    public static void loadMusicArt(ImageView view, Music music, int art) {
        loadMusic(view, music, art);
    }

    public static void loadMusicIcon(ImageView view, Music music, int art) {
        loadMusic(view, music, art);
    }

    /**
     * The large artwork of the play screen.
     */
    public static void loadAlbumArt(ImageView view, Music music) {
        // forType(-1, true) already returns a resource id, so defaultArt passes it through
        // unchanged.
        loadMusic(view, music, ArtworkPaths.forType(-1, true));
    }

    /**
     * The artwork as a backdrop filling the view.
     */
    public static void loadArtwork(ImageView view, Music music) {
        // Crops to fill the view and uses one fixed large music drawable for both states, whatever
        // the item's type.
        request(view, music).centerCrop().placeholder(R.drawable.th_music_large)
                .error(R.drawable.th_music_large).into(view);
    }

    public static void load(ImageView view, Music music) {
        loadArtwork(view, music);
    }

    public static void loadCircleAlbum(ImageView view, Music music, int art) {
        request(view, music).circleCrop().placeholder(defaultArt(art)).error(defaultArt(art)).into(view);
    }

    // Music sets

    public static void loadMusicSet(ImageView view, MusicSet set, int art) {
        // A set passes album id 0, so only the custom file or an embedded picture can load;
        // otherwise the default shows.
        request(view, set).placeholder(defaultArt(art)).error(defaultArt(art)).into(view);
    }

    public static void load(ImageView view, MusicSet set, int art) {
        loadMusicSet(view, set, art);
    }

    public static void loadSet(ImageView view, MusicSet set, int art) {
        loadMusicSet(view, set, art);
    }

    public static void loadSetArt(ImageView view, MusicSet set, int art) {
        loadMusicSet(view, set, art);
    }

    public static void loadMusicSetArt(ImageView view, MusicSet set, Drawable placeholder) {
        // The caller's drawable is used as is, for both loading and error.
        request(view, set).placeholder(placeholder).error(placeholder).into(view);
    }

    // Albums, resources and urls

    /**
     * The media store's picture of the album; a drawable resource id is shown as it is.
     */
    public static void loadAlbumId(ImageView view, int albumId) {
        // A resource id is shown directly instead of being looked up as an album in the media
        // store.
        if (isResource(albumId)) {
            loadResource(view, albumId);
            return;
        }
        int art = ArtworkPaths.getDefaultAlbumArt();
        // The album art uri goes through Glide's own uri handling, not through AudioArt, so no
        // embedded picture is tried here.
        with(view).load(ContentUris.withAppendedId(ALBUM_ART_URI, albumId))
                .placeholder(art).error(art).into(view);
    }

    public static void loadResource(ImageView view, int resId) {
        with(view).load(resId).into(view);
    }

    public static void load(ImageView view, int resId) {
        loadResource(view, resId);
    }

    public static void loadImage(ImageView view, int resId) {
        loadResource(view, resId);
    }

    public static void loadDefault(ImageView view, int resId) {
        loadResource(view, resId);
    }

    public static void loadPath(ImageView view, int resId) {
        loadResource(view, resId);
    }

    public static void loadUrl(ImageView view, String url, int art) {
        // Here art is used as given and does not pass through defaultArt.
        with(view).load(url).placeholder(art).error(art).into(view);
    }

    /**
     * Tells a drawable resource id from a small set id by the top byte; for example 1 shifts to 0
     * and counts as a set id.
     */
    private static boolean isResource(int value) {
        // Resource ids carry their package in the top byte, which is never 0.
        return (value >>> 24) != 0;
    }

    private static int defaultArt(int art) {
        // Example: art 1 is not a resource, so forType(1, false) returns the favourites drawable;
        // a resource id comes back unchanged.
        return isResource(art) ? art : ArtworkPaths.forType(art, false);
    }

    private static RequestBuilder<Drawable> request(ImageView view, Music music) {
        // A custom artwork saved for this song wins over anything in the audio file.
        File custom = ArtworkDialog.getCustomArtworkFile(view.getContext(), music);
        // The model carries both path and album id so the fetcher can fall back from the embedded
        // picture to the media store.
        return custom.exists() ? custom(view, custom) : with(view).load(new AudioArt(music.getPath(), music.getAlbumId()));
    }

    private static RequestBuilder<Drawable> request(ImageView view, MusicSet set) {
        File custom = ArtworkDialog.getCustomArtworkFile(view.getContext(), set);
        // The set's getAlbum() value is used as the file path for the embedded picture; album id 0
        // makes the fetcher skip the media store.
        return custom.exists() ? custom(view, custom) : with(view).load(new AudioArt(set.getAlbum(), 0));
    }

    /** The custom artwork the artwork dialog saved; a new save is a new picture to Glide's caches. */
    private static RequestBuilder<Drawable> custom(ImageView view, File file) {
        // With the modification time in the signature, a file saved again under the same path gets
        // a new cache entry instead of the older cached copy.
        return with(view).load(file).signature(new ObjectKey(file.lastModified()));
    }

    private static com.bumptech.glide.RequestManager with(ImageView view) {
        // The application context goes to the registry and the factory, which outlive any one
        // screen.
        Context context = view.getContext().getApplicationContext();
        synchronized (AlbumArtLoader.class) {
            if (!registered) {
                // Prepended so this loader is asked before any other one registered for the model.
                // Registration must precede the first AudioArt load, which is why every request
                // passes through with().
                Glide.get(context).getRegistry().prepend(AudioArt.class, ByteBuffer.class, new AudioArtFactory(context));
                registered = true;
            }
        }
        return Glide.with(view);
    }

    /**
     * The Glide model of a song's artwork: its audio file and its album in the media store.
     */
    static final class AudioArt {
        final String path;
        final long albumId;

        AudioArt(String path, long albumId) {
            this.path = path;
            this.albumId = albumId;
        }

        @Override
        public boolean equals(Object o) {
            // Paths compare through String.valueOf, so two null paths are equal; toString also
            // prints a null path as "null", which keeps hashCode consistent.
            return o instanceof AudioArt && String.valueOf(path).equals(String.valueOf(((AudioArt) o).path))
                    && albumId == ((AudioArt) o).albumId;
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        /**
         * Glide's disk cache key.
         */
        @Override
        public String toString() {
            return "AudioArt:" + path + ":" + albumId;
        }
    }

    private static final class AudioArtFactory implements ModelLoaderFactory<AudioArt, ByteBuffer> {
        private final Context context;

        AudioArtFactory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<AudioArt, ByteBuffer> build(@NonNull MultiModelLoaderFactory factory) {
            return new ModelLoader<AudioArt, ByteBuffer>() {
                @Override
                public LoadData<ByteBuffer> buildLoadData(@NonNull AudioArt model, int width, int height, @NonNull Options options) {
                    // ObjectKey wraps the model, so Glide's memory cache matches by AudioArt
                    // equality and its disk key is the model's toString.
                    return new LoadData<>(new ObjectKey(model), new AudioArtFetcher(context, model));
                }

                @Override
                public boolean handles(@NonNull AudioArt model) {
                    // Every AudioArt is accepted; a missing picture shows up later as a load
                    // failure in the fetcher.
                    return true;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    private static final class AudioArtFetcher implements DataFetcher<ByteBuffer> {
        private final Context context;
        private final AudioArt model;

        AudioArtFetcher(Context context, AudioArt model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            try {
                // The embedded picture is tried first; a null path skips it.
                byte[] picture = model.path != null ? embeddedPicture(model.path) : null;
                // An album id of 0 or below, as music sets pass, means there is no media store
                // entry to try.
                if (picture == null && model.albumId > 0) {
                    picture = albumPicture(model.albumId);
                }
                if (picture == null) {
                    callback.onLoadFailed(new FileNotFoundException("No artwork for " + model));
                } else {
                    callback.onDataReady(ByteBuffer.wrap(picture));
                }
            } catch (Exception e) {
                // Catches the media store's FileNotFoundException when an album has no art, and
                // any read error.
                callback.onLoadFailed(e);
            }
        }

        private static byte[] embeddedPicture(String path) throws IOException {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // setDataSource throws a RuntimeException for a path it cannot open, which is
                // caught below.
                retriever.setDataSource(path);
                return retriever.getEmbeddedPicture();
            } catch (RuntimeException e) {
                // Not a readable audio file: no embedded picture.
                return null;
            } finally {
                // Released on every path, including success and failure.
                retriever.release();
            }
        }

        private byte[] albumPicture(long albumId) throws IOException {
            try (InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ALBUM_ART_URI, albumId))) {
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Copies the whole stream in 8 KB chunks into memory, since Glide receives a
                // single ByteBuffer.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        }

        /**
         * Nothing to release here: loadData closes its retriever and stream before it returns.
         */
        @Override
        public void cleanup() {
        }

        /**
         * A read that has started runs to its end.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
