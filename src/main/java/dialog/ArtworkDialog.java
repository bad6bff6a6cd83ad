/*
 * A dialog of text rows for one ArtworkRequest, read from the arguments. Three rows start a
 * picture source for a result: the gallery, ActivityAlbumGetter, or ActivityArtworkSearch.
 * onActivityResult routes each result by its request code to save. save copies the picture into
 * the custom artwork file on a background executor, then shows a toast, notifies AudioController
 * and closes the dialog on the main thread. The start time of a web search survives recreation
 * through the saved state, because the web result is judged by the crop file's modified time.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import app.dialog.menu.BaseDialog;
import executor.ExecutorHolder;
import image.ActivityUtil;
import media.music.musicplayer.R;
import player.control.AudioController;
import theme.ThemeManager;
import util.DensityUtils;
import util.ImagePicker;
import util.MainThreadExecutor;
import util.ToastUtil;

/**
 * Manages the artwork of one song or set: choose a picture from the gallery, search one on the
 * net (ActivityAlbumGetter) or in a web page (ActivityArtworkSearch, whose cropped picture is
 * taken from the crop output file), or remove the custom one. The chosen picture is copied to
 * the custom artwork file of the song or set. The dialog stays open while a source screen runs so
 * its result comes back here.
 */
public class ArtworkDialog extends BaseDialog {
    /**
     * Keys for the request in the arguments and for the web search start time in the saved state.
     */
    private static final String KEY_REQUEST = "artworkRequest";
    private static final String KEY_WEB_SEARCH_START = "webSearchStart";
    /**
     * Three distinct request codes, so onActivityResult can tell the three picture sources apart.
     */
    private static final int REQUEST_GALLERY = 0x2A1;
    private static final int REQUEST_NET = 0x2A2;
    private static final int REQUEST_WEB = 0x2A3;

    /**
     * Read from the arguments in createContentView; when it is null, no rows are built and none of
     * the request-based helpers run.
     */
    private ArtworkRequest request;
    /**
     * Milliseconds when the web search was started; a crop file older than this is not taken as
     * its result.
     */
    private long webSearchStart;

    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_REQUEST, request);
        dialog.setArguments(bundle);
        return dialog;
    }

    /** Where the custom artwork of a song is kept. */
    public static File getCustomArtworkFile(Context context, Music music) {
        // For example, a song with id 42 maps to files/artwork/music_42.jpg.
        return new File(new File(context.getFilesDir(), "artwork"), "music_" + music.getId() + ".jpg");
    }

    /** Where the custom artwork of a music set is kept; albums, artists, folders and genres by name and path too. */
    public static File getCustomArtworkFile(Context context, MusicSet set) {
        // A set that is not a group maps to set_<id>.jpg. A group also gets the hash of its name
        // and path, so groups sharing an id but differing in name or path get different files.
        return new File(new File(context.getFilesDir(), "artwork"), "set_" + set.getId()
                + (set.isGroup() ? "_" + Objects.hash(set.getName(), set.getPath()) : "") + ".jpg");
    }

    private File getCustomArtworkFile() {
        // Uses the song's file when the request carries a song, otherwise the set's file.
        return request.getMusic() != null ? getCustomArtworkFile(activity, request.getMusic())
                : getCustomArtworkFile(activity, request.getMusicSet());
    }

    private String getKeyword() {
        Music music = request.getMusic();
        if (music != null) {
            // A song titled "Song" by "Band" gives "Song Band"; with no artist, only the title is
            // used.
            return music.getArtist() == null ? music.getTitle() : music.getTitle() + " " + music.getArtist();
        }
        return request.getMusicSet().getName();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        request = getArguments() == null ? null : getArguments().getParcelable(KEY_REQUEST);
        if (savedInstanceState != null) {
            // Restores the time after recreation; if the key is absent, the current value stays.
            webSearchStart = savedInstanceState.getLong(KEY_WEB_SEARCH_START, webSearchStart);
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (request == null) {
            return layout;
        }
        addItem(layout, R.string.artwork_gallery, v -> startActivityForResult(ImagePicker.createIntent(), REQUEST_GALLERY));
        addItem(layout, R.string.artwork_net_search, v -> startActivityForResult(
                new Intent(activity, ActivityAlbumGetter.class).putExtra("KEY_SEARCH_KEYWORD", getKeyword()), REQUEST_NET));
        addItem(layout, R.string.artwork_web_search, v -> {
            // Stamped before launching, so the modified-time check in onActivityResult only
            // accepts a crop made after this click.
            webSearchStart = System.currentTimeMillis();
            startActivityForResult(new Intent(activity, ActivityArtworkSearch.class)
                    .putExtra("KEY_SEARCH_KEYWORD", getKeyword()), REQUEST_WEB);
        });
        // The remove row is offered only if a custom file already exists when the view is built.
        if (getCustomArtworkFile().exists()) {
            addItem(layout, R.string.artwork_remove_custom, v -> {
                getCustomArtworkFile().delete();
                // Notifies before closing, so views that show the artwork pick up its removal.
                AudioController.getInstance().notifyPlayListChanged();
                dismiss();
            });
        }
        // Applied after all rows are added, so it reaches every row.
        ThemeManager.getInstance().applyTheme(layout);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so the web result can still be checked if the dialog is recreated while the
        // search screen runs.
        outState.putLong(KEY_WEB_SEARCH_START, webSearchStart);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The skin's dialog card, which its text colours are meant for.
        return ThemeManager.getInstance().getCurrentSkin().getDialogBackground();
    }

    private void addItem(LinearLayout layout, int textRes, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        // Each row gets 20dp padding on both sides, a minimum height of 56dp, 16sp text in the
        // skin's text colour, and the full width.
        int padding = DensityUtils.dp2px(activity, 20);
        item.setPadding(padding, 0, padding, 0);
        item.setMinHeight(DensityUtils.dp2px(activity, 56));
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(ThemeManager.getInstance().getCurrentSkin().getTextColor());
        item.setText(textRes);
        item.setOnClickListener(listener);
        layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY) {
            // Hands its own request code to ImagePicker, which matches it against the result and
            // passes the picked Uri to save.
            ImagePicker.handleResult(REQUEST_GALLERY, requestCode, resultCode, data, uri -> save(uri));
        } else if (requestCode == REQUEST_NET) {
            // The net search returns an image url string, which save downloads through Glide.
            String imageUrl = data == null ? null : data.getStringExtra("imageUrl");
            if (resultCode == Activity.RESULT_OK && imageUrl != null) {
                save(imageUrl);
            }
        } else if (requestCode == REQUEST_WEB) {
            // The web search crops the saved picture into the shared crop output file.
            File cropped = ActivityUtil.getCropOutputFile(false);
            // The result code is not checked here; a crop file that exists and was modified at or
            // after webSearchStart counts as the result. For example, with the search started at
            // 1000 ms, a file modified at 900 ms is ignored.
            if (cropped.exists() && cropped.lastModified() >= webSearchStart) {
                save(Uri.fromFile(cropped));
            }
        }
    }

    /** Copies a picture (a Uri, or an image url that Glide downloads) to the custom artwork file. */
    private void save(Object source) {
        // Uses the application context, so the background work and the toast do not depend on the
        // activity.
        Context context = activity.getApplicationContext();
        // The target is resolved on the main thread, before the task runs.
        File target = getCustomArtworkFile();
        ExecutorHolder.getExecutor().execute(() -> {
            boolean saved = false;
            // Set only once opening the source has succeeded, so a failed open or download leaves
            // any existing custom file alone, while a failure during the copy deletes the partial
            // file.
            boolean writing = false;
            try {
                InputStream in;
                // A Uri is read through the content resolver. Any other source is given to Glide,
                // whose get() blocks this worker until the download reaches a cache file.
                if (source instanceof Uri) {
                    in = context.getContentResolver().openInputStream((Uri) source);
                } else {
                    File file = Glide.with(context).downloadOnly().load(source).submit().get();
                    in = new FileInputStream(file);
                }
                // Creates the artwork folder if needed; the result is not checked, since a failure
                // shows up when the output stream is opened.
                target.getParentFile().mkdirs();
                writing = true;
                // Both streams are closed even when reading or writing throws.
                try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = input.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                saved = true;
            } catch (Exception e) {
                if (writing) {
                    target.delete();
                }
            }
            final boolean done = saved;
            // The toast and the notification run on the main thread, whether or not the copy
            // succeeded.
            MainThreadExecutor.getInstance().runOnMainThread(() -> {
                ToastUtil.show(context, done ? R.string.artwork_saved : R.string.artwork_save_failed);
                // The open lists and the widgets show the new artwork.
                AudioController.getInstance().notifyPlayListChanged();
                // The dialog may already be gone by the time the copy ends.
                // dismissAllowingStateLoss also works after the state has been saved.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            });
        });
    }
}
