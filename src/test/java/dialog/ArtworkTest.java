/*
 * Drives the custom artwork flow of the music app under Robolectric, from a song row's menu
 * through the artwork dialog to the net image search screen, the web search screen, the crop
 * screen, the play screen and a home screen widget. A local ImageSearchServer serves PNGs written
 * to a temporary folder, and its address is stored under NetImageSearcher.KEY_SERVER so the net
 * search queries it. Robolectric only records started activities, so each test builds the next
 * screen from the recorded intent and returns its result to the library by hand. Every UI action
 * is followed by Host.settle before the next lookup, and results are checked on the saved artwork
 * file, the row's bitmap and the screens' texts.
 */
package dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.crop.ImageCropper;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.web.SimpleWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import data.MusicDataManager;
import helper.AppSettings;
import image.ActivityUtil;
import host.Host;
import host.imagesearch.ImageSearchServer;
import artwork.NetImageSearcher;
import media.music.musicplayer.R;
import player.control.PlayTest;
import ui.dialog.ArtworkDownloadDialog;
import com.prisario.music.model.player.widget.WidgetProvider4x2;

@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a PNG picture of the given size. */
    static File picture(File folder, String name, int width, int height) throws Exception {
        // Only width and height vary between files, which is how the byte comparisons tell one
        // picture from another.
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Opens the artwork dialog from the song row's menu. */
    static ArtworkDialog artworkDialog(FragmentActivity library, String song) throws Exception {
        // The chain is row menu button, then the MusicMenuDialog, then its manage-artwork row; the
        // menu's decor view is laid out before its rows are searched.
        PlayTest.row(library.getWindow().getDecorView(), song).findViewById(R.id.music_item_menu).performClick();
        Host.settle();
        View menu = PlayTest.shown(library, ui.dialog.MusicMenuDialog.class).getDialog().getWindow().getDecorView();
        PlayTest.layout(menu);
        PlayTest.row(menu, library.getString(R.string.dlg_manage_artwork)).performClick();
        Host.settle();
        return PlayTest.shown(library, ArtworkDialog.class);
    }

    static Music song(String title) {
        // Scans the full song list in order and returns the first exact title match, or null;
        // title is the receiver, so a song with a null title is skipped rather than failing.
        for (Object music : MusicDataManager.getInstance().getMusicList(-1)) {
            if (title.equals(((Music) music).getTitle())) {
                return (Music) music;
            }
        }
        return null;
    }

    static Bitmap art(FragmentActivity library, String song) throws Exception {
        // Lays out and settles first so the row and its album image reflect the latest artwork
        // before the drawable is read; a drawable that is not a BitmapDrawable fails the cast.
        PlayTest.layout(library.getWindow().getDecorView());
        Host.settle();
        ImageView art = PlayTest.row(library.getWindow().getDecorView(), song).findViewById(R.id.music_item_album);
        return ((BitmapDrawable) art.getDrawable()).getBitmap();
    }

    static void tapItem(ArtworkDialog dialog, int text) throws Exception {
        // Finds the item by its shown text, so it breaks if two views in the dialog carry the same
        // string.
        Host.viewWithText(dialog.getDialog().getWindow().getDecorView(), dialog.getString(text)).performClick();
        Host.settle();
    }

    @Test
    public void netSearchSavesTheSongsArtworkWhichShowsAndIsRemovedAgain() throws Exception {
        File images = tmp.newFolder("images");
        File cover = picture(images, "beta_cover.png", 60, 40);
        // Of the three pictures, two results are expected back for Beta, with beta_cover first.
        picture(images, "beta_live.png", 50, 50);
        picture(images, "gamma.png", 50, 50);
        FragmentActivity library = PlayTest.library(tmp.newFolder("Music"));
        try (ImageSearchServer server = new ImageSearchServer(images)) {
            AppSettings.getInstance().putString(NetImageSearcher.KEY_SERVER, server.getUrl());
            tapItem(artworkDialog(library, "Beta"), R.string.artwork_net_search);
            // The search item only records an intent on the library; the getter is built from that
            // intent here.
            Intent search = Shadows.shadowOf(library).getNextStartedActivity();
            ActivityAlbumGetter getter = Robolectric.buildActivity(ActivityAlbumGetter.class, search).setup().get();
            Host.settle();
            // The artwork dialog is expected to have closed once the search screen was started.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            GridView grid = getter.findViewById(R.id.grid);
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals(server.getUrl() + "/images/beta_cover.png", grid.getAdapter().getItem(0));
            grid.performItemClick(null, 0, 0);
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(getter).getResultCode());
            // The getter's OK result and intent are fed to the library by hand, which triggers the
            // download into the song's custom artwork file.
            Shadows.shadowOf(library).receiveResult(search, Activity.RESULT_OK, Shadows.shadowOf(getter).getResultIntent());
            Host.settle();
        }
        File saved = ArtworkDialog.getCustomArtworkFile(library, song("Beta"));
        // The saved file must equal beta_cover byte for byte, so the download stores the picture
        // unchanged.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), Files.readAllBytes(saved.toPath()));
        // -1 means the row's bitmap was not made from a drawable resource, i.e. it shows the saved
        // picture.
        assertEquals(-1, Shadows.shadowOf(art(library, "Beta")).getCreatedFromResId());

        // The play screen and a large widget show it; a long press previews it, and save keeps a copy
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(library));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(library, WidgetProvider4x2.class);
        // Registering the 4x2 provider and binding widget id 7 lets the widget's views be read
        // back after the row click starts playback.
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(7, info.provider);
        PlayTest.row(library.getWindow().getDecorView(), "Beta").performClick();
        Host.settle();
        ImageView widgetCover = widgets.getViewFor(7).findViewById(R.id.widget_cover);
        assertEquals(saved.getPath(), Shadows.shadowOf(((BitmapDrawable) widgetCover.getDrawable()).getBitmap()).getCreatedFromPath());
        FragmentActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        Host.settle();
        assertTrue(play.findViewById(R.id.music_play_album).performLongClick());
        ActivityAlbumSave albumSave = Robolectric.buildActivity(ActivityAlbumSave.class,
                Shadows.shadowOf(play).getNextStartedActivity()).setup().get();
        Host.settle();
        albumSave.findViewById(R.id.album_save_button).performClick();
        Host.settle();
        String toast = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        assertTrue(toast, toast.startsWith(albumSave.getString(R.string.saved_to)));
        // The path is cut from the toast at its first '/', so this holds only while the saved_to
        // text before it has no slash.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), Files.readAllBytes(new File(toast.substring(toast.indexOf('/'))).toPath()));

        tapItem(artworkDialog(library, "Beta"), R.string.artwork_remove_custom);
        assertFalse(saved.exists());
        // After removal the file is gone and the row falls back to the vector_album_error
        // drawable.
        assertEquals(R.drawable.vector_album_error, Shadows.shadowOf(art(library, "Beta")).getCreatedFromResId());
    }

    @Test
    public void aPictureThatFailsToDownloadKeepsTheSavedArtwork() throws Exception {
        FragmentActivity library = PlayTest.library(tmp.newFolder("Music"));
        File saved = ArtworkDialog.getCustomArtworkFile(library, song("Beta"));
        saved.getParentFile().mkdirs();
        // Writes a 60x40 picture where the song's custom artwork lives, keeping its bytes to
        // compare after the failed download.
        byte[] before = Files.readAllBytes(picture(saved.getParentFile(), saved.getName(), 60, 40).toPath());
        try (ImageSearchServer server = new ImageSearchServer(tmp.newFolder("images"))) {
            tapItem(artworkDialog(library, "Beta"), R.string.artwork_net_search);
            Intent search = Shadows.shadowOf(library).getNextStartedActivity();
            // The result carries the imageUrl extra straight to the library without building the
            // getter; missing.png is absent from the empty server folder, so the download fails.
            Shadows.shadowOf(library).receiveResult(search, Activity.RESULT_OK,
                    new Intent().putExtra("imageUrl", server.getUrl() + "/images/missing.png"));
            Host.settle();
        }
        assertArrayEquals(before, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void webSearchOpensTheSongsQueryAndSavesALongPressedImage() throws Exception {
        File images = tmp.newFolder("images");
        picture(images, "beta.png", 60, 40);
        FragmentActivity library = PlayTest.library(tmp.newFolder("Music"));
        tapItem(artworkDialog(library, "Beta"), R.string.artwork_web_search);
        Intent web = Shadows.shadowOf(library).getNextStartedActivity();
        ActivityArtworkSearch search = Robolectric.buildActivity(ActivityArtworkSearch.class, web).setup().get();
        Host.settle();
        WebView page = ((SimpleWebView) search.findViewById(R.id.album_web_view)).getWebView();
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        // The query is the title, an encoded space and the URI-encoded artist, e.g. q=Beta%20
        // followed by the artist.
        assertTrue(url, url.endsWith("q=Beta%20" + Uri.encode(song("Beta").getArtist())));

        try (ImageSearchServer server = new ImageSearchServer(images)) {
            Shadows.shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
                    WebView.HitTestResult.IMAGE_TYPE, server.getUrl() + "/images/beta.png"));
            // Robolectric's WebView hands no long press to its listener; the device's does.
            assertTrue(Shadows.shadowOf(page).getOnLongClickListener().onLongClick(page));
            Host.settle();
        }
        ArtworkDownloadDialog preview = PlayTest.shown(search, ArtworkDownloadDialog.class);
        View save = preview.requireView().findViewById(R.id.artwork_save);
        // The save button is expected to be enabled once the long-pressed picture has been loaded
        // into the preview.
        assertTrue(save.isEnabled());
        save.performClick();
        Host.settle();
        // The picture goes through the crop screen; closing the search hands the crop to the song.
        Robolectric.buildActivity(ImageCropper.CropActivity.class, Shadows.shadowOf(search).getNextStartedActivity()).setup();
        search.onBackPressed();
        assertTrue(search.isFinishing());
        // The search returns RESULT_CANCELED with no data, so the song's artwork must come from
        // the crop output file, which the next lines compare byte for byte.
        Shadows.shadowOf(library).receiveResult(web, Activity.RESULT_CANCELED, null);
        Host.settle();
        File saved = ArtworkDialog.getCustomArtworkFile(library, song("Beta"));
        assertArrayEquals(Files.readAllBytes(ActivityUtil.getCropOutputFile(false).toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(-1, Shadows.shadowOf(art(library, "Beta")).getCreatedFromResId());
    }

    @Test
    public void searchesWithoutPicturesAndFailedPreviewsSayWhy() throws Exception {
        File images = tmp.newFolder("images");
        picture(images, "gamma.png", 10, 10);
        FragmentActivity library = PlayTest.library(tmp.newFolder("Music"));
        String server;
        try (ImageSearchServer running = new ImageSearchServer(images)) {
            server = running.getUrl();
            AppSettings.getInstance().putString(NetImageSearcher.KEY_SERVER, server);
            // Only gamma.png is served, so a search for Beta finds no pictures and shows the
            // search_net_image_failed text.
            assertEquals(R.string.search_net_image_failed, netSearch(library));

            ActivityArtworkSearch search = Robolectric.buildActivity(ActivityArtworkSearch.class,
                    new Intent().putExtra("KEY_SEARCH_KEYWORD", "Beta")).setup().get();
            WebView page = ((SimpleWebView) search.findViewById(R.id.album_web_view)).getWebView();
            Shadows.shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(
                    WebView.HitTestResult.IMAGE_TYPE, server + "/images/missing.png"));
            // The hit-test image is missing on the server, so the preview fails and is expected to
            // leave no fragment behind.
            Shadows.shadowOf(page).getOnLongClickListener().onLongClick(page);
            Host.settle();
            // Closed by the failure, well before its 30 s timeout
            assertTrue(search.getSupportFragmentManager().getFragments().isEmpty());
        }
        // The server is closed once the try block ends, so the same search now fails to fetch any
        // data.
        assertEquals(R.string.get_net_data_failed, netSearch(library));

        // Albums keep artwork of their own
        MusicSet one = new MusicSet(-5, "One");
        MusicSet two = new MusicSet(-5, "Two");
        // Two album sets of type -5 with different names are expected to map to different artwork
        // files.
        assertNotEquals(ArtworkDialog.getCustomArtworkFile(library, one), ArtworkDialog.getCustomArtworkFile(library, two));
    }

    /** Runs a net search for Beta from its menu; the empty screen's text, or 0 when it shows pictures. */
    static int netSearch(FragmentActivity library) throws Exception {
        tapItem(artworkDialog(library, "Beta"), R.string.artwork_net_search);
        ActivityAlbumGetter getter = Robolectric.buildActivity(ActivityAlbumGetter.class,
                Shadows.shadowOf(library).getNextStartedActivity()).setup().get();
        Host.settle();
        // Child 0 of the flipper is the picture grid; any other child shows the empty text checked
        // below.
        if (((ViewFlipper) getter.findViewById(R.id.view_flipper)).getDisplayedChild() == 0) {
            return 0;
        }
        String text = ((TextView) getter.findViewById(R.id.empty_text)).getText().toString();
        // Maps the shown text back to its resource id, and returns -1 for text matching neither
        // string.
        return text.equals(getter.getString(R.string.search_net_image_failed)) ? R.string.search_net_image_failed
                : text.equals(getter.getString(R.string.get_net_data_failed)) ? R.string.get_net_data_failed : -1;
    }
}
